/*
 * Opens this app's page in an app store chosen by storeName. Three branches start a view activity
 * from a store URI, and one sends a broadcast with the product id as an extra. Any other storeName
 * value does nothing.
 */
package co.kr.zalvizo.babybubbles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// 장터 바로가기.
public class StoreLauncher {
	Context context;
	String storeName="google";		// 여기에 구글장터,삼성장터,원스토어,엘지스마트월드 이름 입력.
	// 구글장터
	String packageName="com.example.babybubbles";	// 구글장터 패키지 이름
	// 원스토어
	String oneStoreId="YOUR_ONESTORE_PRODUCT_ID";
	String developerName="Example%20Studio";
	String extraCode="2iovgcoz6d";
	// 엘지스마트월드
	String lgProductId="YOUR_LG_APP_PID";
	String developerId="examplestudio";

	public StoreLauncher(Context context) {
		this.context = context;
	}

	// 장터로 보내는 명령어
	public void launchStore() {
		if(storeName.equals("google")) {
			final String market = "market://details?id=" + packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(market));
			// Needed because context may be a non-activity Context, which cannot start an activity
			// without a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A missing store app throws ActivityNotFoundException, which is ignored, so the call
			// then has no effect.
			try { context.startActivity(intent); } catch (ActivityNotFoundException e) { }
		}
		else if(storeName.equals("samsung")) {
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("samsungapps://ProductDetail/" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try { context.startActivity(intent); } catch (ActivityNotFoundException e) { }
		}
		else if(storeName.equals("onestore")) {
			final String market = "onestore://common/product/" + oneStoreId + "?view_type=1";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(market));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try { context.startActivity(intent); } catch (ActivityNotFoundException e) { }
		}
		else if(storeName.equals("lgsmart")) {
            Intent intent = new Intent("com.lge.lgworld.intent.action.VIEW");
            intent.setClassName("com.lge.lgworld", "com.lge.lgworld.LGReceiver");
            intent.putExtra("lgworld.receiver", "LGSW_INVOKE_DETAIL");
            intent.putExtra("APP_PID", lgProductId);        
            // A broadcast raises no ActivityNotFoundException, so this branch has no try block,
            // and with no matching receiver nothing happens.
            context.sendBroadcast(intent);
		}
	}
}
