/*
 * Loads directory entries for one category and shows them in a grid. Tapping an entry opens a map
 * search around that entry's coordinates. The category comes from the factory and is also kept in
 * the arguments Bundle, so onCreate can restore it when the system recreates the fragment.
 * Creating the view sends one POST request, whose reply is parsed into beans and appended to the
 * adapter. isFirst makes the progress bar appear only for the first load and hide on its first
 * success or failure. The host activity must implement ComCallBack, or the cast in onAttach
 * throws.
 */
package com.db.surfing_car_friend.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.adapter.GrideViewAdapter;
import com.db.surfing_car_friend.bean.TypeBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.gaodeMap.PoiAroundSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrideViewFragment extends Fragment implements OnClickListener,OnItemClickListener
{
	TextView top_tv;
	ImageView top_lib;
	GridView showView;
	GrideViewAdapter adapter;
	ProgressBar progressBar;
	String type;
	private int page=0;
	private boolean isFirst=true;
	private ComCallBack callBack;
	public static GrideViewFragment getInstance(String type){
		GrideViewFragment gridFragment=new GrideViewFragment();
		// The category is set directly for the current instance and also stored in the arguments,
		// because plain fields are lost when the fragment is recreated.
		gridFragment.type=type;
		Bundle b=new Bundle();
		b.putString("type", type);
		gridFragment.setArguments(b);
		return gridFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type is null only for an instance that did not go through getInstance on this run, so
		// the value is read back from the arguments Bundle.
		if (type==null) {
			type=getArguments().getString("type");
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callBack=(ComCallBack) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_gride, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews();
		initView();
		addListeners();
	}

	private void initView()
	{
		top_tv.setText(type);
		adapter = new GrideViewAdapter(getActivity());
		// The request is asynchronous, so the adapter is attached empty, and entries appear when
		// initData calls addAllData.
		getData();
		showView.setAdapter(adapter);
		Log.e("GrideViewINfo----", "数据已加载");
	}

	private void addListeners() {
		top_lib.setOnClickListener(this);
		showView.setOnItemClickListener(this);
	}

	private void findViews() {
		top_lib = (ImageView) getView().findViewById(R.id.top_ib);
		top_tv = (TextView) getView().findViewById(R.id.top_tv);
		showView = (GridView) getView().findViewById(R.id.show_grid);
		progressBar=(ProgressBar) getView().findViewById(R.id.phone_gride_progressBar);
	}
	private void getData() {
		if (isFirst) {
			progressBar.setVisibility(View.VISIBLE);
		}
		String url="http://backend.example/CarInterface/InterfaceByCar.asmx/TelBook";
		BaseHttp http=new BaseHttp();
		AjaxParams params=new AjaxParams();
		params.put("types", type);
		// page is never changed in this class, so the "i" parameter is always "0".
		params.put("i", ""+page);
		params.put("p", "gettype");
		params.put("e", "null");
		http.post(url, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // Skips a reply that arrives after the fragment has been detached, because
                // getString and getActivity need an attached fragment.
                if (!isAdded()) {
                	return;
                }
                try 
                {
                	String json=Utils.getJson(t.toString());
                	initData(json);
				} catch (Exception e) {
					e.printStackTrace();
					// The error path, the failure path and initData all hide the bar and clear
					// isFirst, so the bar is shown at most once per instance.
					if (isFirst) {
						progressBar.setVisibility(View.INVISIBLE);
						isFirst=false;
					}
					Utils.showToastMsg(getActivity(), getString(R.string.network_erro));
				}
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (!isAdded()) {
                	return;
                }
                if (isFirst) {
					progressBar.setVisibility(View.INVISIBLE);
					isFirst=false;
				}
                Utils.showToastMsg(getActivity(), getString(R.string.network_erro));
            }
        });
	}
	
	protected void initData(String json) throws JSONException {
		List<TypeBean> lists = new ArrayList<TypeBean>();
		JSONObject jsonObject = new JSONObject(json);
		// Unlike the search lookup, each row here also carries GPSX and GPSY, which onItemClick
		// parses as doubles.
		JSONArray jsonArray=jsonObject.getJSONArray("js");
		for (int i=0;i<jsonArray.length(); i++)
		{
			JSONObject object = jsonArray.getJSONObject(i);
			TypeBean bean=new TypeBean();
			bean.setName(object.getString("FUSERNAME2"));
			bean.setTel(object.getString("FTELNO"));
			bean.setGpsx(object.getString("GPSX"));
			bean.setGpsy(object.getString("GPSY"));
			bean.setAddress(object.getString("FTELADRESS"));
			bean.setMemo(object.getString("FDISCRIPT"));
			bean.setUrl(object.getString("FPICTURE"));
			bean.setRade(object.getString("FTRADE"));
			bean.setRn(object.getString("RN"));
			lists.add(bean);
			Log.e("停车场列表", bean.getName());
		}
		if (isFirst) {
			progressBar.setVisibility(View.INVISIBLE);
			isFirst=false;
		}
		// An empty array still hides the progress bar, then shows the no-data toast, and the
		// adapter receives an empty list.
		if (lists.size()==0) {
			Utils.showToastMsg(getActivity(), getString(R.string.no_data));
		}
		adapter.addAllData(lists);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_ib:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), PoiAroundSearchActivity.class);
		// Double.valueOf throws NumberFormatException if the stored coordinate string is not a
		// number, so a malformed GPSX or GPSY stops the map screen from opening.
		intent.putExtra("GPSY",Double.valueOf(adapter.getItem(position).getGpsy()));
		intent.putExtra("GPSX",Double.valueOf(adapter.getItem(position).getGpsx()));
		intent.putExtra("type", type);
		intent.putExtra("isGPS", false);
		startActivity(intent);
	}
}
