/*
 * Shows a settings page whose rows open the about and instruction screens and start a batch icon
 * download. The download posts to a URL built from UrlUtil and decodes the reply with JsonUtil. It
 * then adds the parsed icon count to totalIconsNum and passes the list, along with this fragment's
 * handler, to application.saveIcons. The handler counts LOAD_IMG messages in hasLoadNums and
 * drives the progress bar by percentage. When the count reaches the total, it shows the completion
 * dialog and resets both counters. Requests are queued under the class-name tag so that onDestroy
 * can cancel them.
 */
package com.valletor.simplifiediot;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ht.laj.R;
import com.valletor.simplifiediot.bean.Icon;
import com.valletor.simplifiediot.net.UrlUtil;
import com.valletor.simplifiediot.util.JsonUtil;
import com.valletor.simplifiediot.util.UIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MoreFragment extends Fragment implements View.OnClickListener {
	private final String TAG=MoreFragment.class.getSimpleName();
	private RelativeLayout rlAboutUs;
	private RelativeLayout rlNetConfig;
	private RelativeLayout rlInstruction;
	private RelativeLayout rlLoadIcons;
	private Button btnFeedBack;
	private Dialog alertDialog;
	
	private int hasLoadNums; // 已经加载的图片标识数量
	private int totalIconsNum; // 图片标识总数量
	private ProgressBar pb;
	
	private WifiControlSimplifiedApplication application;
	/**
	 * msg.what value the handler acts on: arg1 is the icon id shown in the failure toast, and an
	 * arg2 of 0 marks that icon as failed; the message still counts toward progress.
	 */
	public static final int LOAD_IMG=1;

	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return; // the screen was left while icons were still arriving
			}
			switch (msg.what) {
			case LOAD_IMG:
				hasLoadNums++;
				int id=msg.arg1;
				int isTrue=msg.arg2;
				
	
				if (isTrue==0) {
					UIUtil.toastShow(getActivity(), getResources().getString(R.string.icon_down_fail, id));
				}
				 // The float cast avoids integer division, which would stay 0 until the end; for
				 // example, 3 of 4 gives 0.75 and a progress of 75.
				 int percent = (int) ((hasLoadNums / (float) totalIconsNum) * 100);
				 pb.setProgress(percent);
				
				if (hasLoadNums == totalIconsNum) {
					alertDialog.show();
					pb.setVisibility(View.GONE);
					pb.setProgress(0);
					// Both counters return to zero so that a later tap starts counting afresh.
					hasLoadNums = 0;
					totalIconsNum = 0;
				}
				break;

			default:
				break;
			}
		};
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored here and used by loadIcons and onDestroy, so those rely on onCreateView having
		// run first.
		application = ((WifiControlSimplifiedApplication)getActivity().getApplication());

		View v=inflater.inflate(R.layout.fragment_more, container,false);
		initView(v);
		
		return v;
	}
	/**
	 * 初始化控件
	 */
	public void initView(View v) {
		rlAboutUs =(RelativeLayout)v.findViewById(R.id.rl_more_about_us);
		rlNetConfig=(RelativeLayout)v.findViewById(R.id.rl_more_net_config);
		rlInstruction=(RelativeLayout)v.findViewById(R.id.rl_more_instruction);
		btnFeedBack=(Button)v.findViewById(R.id.btn_feed_back);
		rlLoadIcons=(RelativeLayout)v.findViewById(R.id.rl_more_download_icons);
		pb=(ProgressBar)v.findViewById(R.id.pb_icon_download);
		
		
		rlAboutUs.setOnClickListener(this);
		rlNetConfig.setOnClickListener(this);
		btnFeedBack.setOnClickListener(this);
		rlInstruction.setOnClickListener(this);
		rlLoadIcons.setOnClickListener(this);
		
		// Built once and reused, shown either when every counted icon has reported or when the
		// response lists no icons.
		alertDialog=new AlertDialog.Builder(getActivity())
		.setMessage(R.string.icon_down_complete)
		.setPositiveButton(R.string.changedeviceok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		}).create();
	}
	
	@Override
	public void onClick(View v) {
		
		if (v==rlAboutUs) {
			Intent intent=new Intent(getActivity(), AboutUsAct.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.anim_scal_enter, 0);
			
		}
		if (v==rlInstruction) {
			Intent intent=new Intent(getActivity(), InstructionAct.class);
			getActivity().startActivity(intent);			
		}
		
		if (v==rlLoadIcons) {
			// The bar becomes visible before the request; it is hidden again only at completion or
			// on an empty icon list.
			pb.setVisibility(View.VISIBLE);
			loadIcons();
			
		}
		
	}
	
	
	/**
	 * 获取图片标识
	 */
	public void loadIcons() {

		String url = UrlUtil.URL_HOME + UrlUtil.ACTION_DOWNLOAD_ICONS;
	
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				url, (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response------->"+response.toString());
						// As read below, res[0] is an Integer status where 1 means success and
						// res[2] is the icon list as a string; a null result shows a data error
						// toast instead.
						Object[] res = JsonUtil.decodeJson(response.toString());
						
						if (res == null) {
							UIUtil.toastShow(getActivity(), R.string.data_error);
							return;
							}
						if (1==(Integer) res[0]) {
							List<Icon> iconList = Icon.parser((String)res[2]);
							
							// totalIconsNum grows before saveIcons gets the handler, so the
							// handler's progress and completion checks have their denominator,
							// also when a download is still running.
							totalIconsNum+=iconList.size();
							// An empty list leaves nothing for the handler to count, so completion
							// is shown here directly.
							if (totalIconsNum == 0) {
								alertDialog.show();
								pb.setVisibility(View.GONE);
							}
				
							application.saveIcons(iconList,getActivity(),handler);
						
						} 
						else {
							UIUtil.toastShow(getActivity(), R.string.loading_fail);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						UIUtil.toastShow(getActivity(), R.string.net_error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Marks the request and the expected reply as JSON in UTF-8.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		

		// 10-second timeout per attempt, up to 3 retries, and Volley's default backoff multiplier.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				   
				10 * 1000,

				3,

				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		application.getVolleyManager().addToRequestQueue(jsonObjectRequest,TAG);
		
		
	}
	
	@Override
	public void onDestroy() {
		// Cancels queued requests carrying this fragment's tag, so their callbacks do not run
		// after the fragment is gone.
		application.getVolleyManager().cancelAllSpecialRequests(TAG);
		super.onDestroy();
	}
	
	

}
