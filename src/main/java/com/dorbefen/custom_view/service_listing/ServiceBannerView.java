/*
 * Turns one service's details JSON into the slide format that PromotionBannerView loads through
 * its getData override. setServiceDetailsObject stores the object, sets the gallery image ratio
 * and calls the base class's loadData. getData then reshapes the "images" node into a
 * result.hot_banner array of slides, each with a blank action, title and subtitle.
 */
package com.dorbefen.custom_view.service_listing;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.dorbefen.custom_view.PromotionBannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBannerView extends PromotionBannerView {

	private JSONObject mServiceDetailsObject; 

	public ServiceBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setServiceDetailsObject(JSONObject object) {
		mServiceDetailsObject = object;
		mGalleryView.setImageRatio (1.4291666666666667, 1.25); 
		loadData();
	}

	@Override
	protected JSONObject getData() {
		JSONObject resultJsonObject = new JSONObject();
		try {
			JSONArray resultJsonArray = new JSONArray();
			Log.d("ServiceBannerView", mServiceDetailsObject.toString(3));
			// The "image" value may be an array of several images or one single value. For a
			// single value optJSONArray returns null, which sends control to the else branch.
			JSONArray images = mServiceDetailsObject.optJSONObject("images").optJSONArray("image");
			if (images != null) {
				for (int i=0; i < images.length(); i++) {
					JSONObject obj = new JSONObject();
					Log.d("Service", images.get(i).toString());
					obj.put("action", "");
					obj.put("image", images.get(i));
					obj.put("title", "");
					obj.put("subtitle", "");
					resultJsonArray.put(obj);
				}
			} else {
				// The single-image case always yields a one-slide banner. A slide is added even
				// when "image" holds no value.
				String image = mServiceDetailsObject.optJSONObject("images").optString("image");
				JSONObject obj = new JSONObject();
				Log.d("Service", image);
				obj.put("action", "");
				obj.put("image", image);
				obj.put("title", "");
				obj.put("subtitle", "");
				resultJsonArray.put(obj);
			}

			JSONObject bannerJsonObject = new JSONObject();
			bannerJsonObject.put("hot_banner", resultJsonArray);
			resultJsonObject.put("result", bannerJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultJsonObject;
	}

}
