/*
 * Shows the user's saved move-car entries, one row per bean with its plate text from getCphm(), a
 * delete button and a change button. Delete runs an asynchronous POST through BaseHttp under a
 * modal progress dialog. On a "1" reply the entry is removed from the shared list and the view
 * refreshed. When that removal empties the list, ShowNoData.noticeNoData() fires. The change
 * button hands a new ModifyCarMoveFragment for the row's phone and plate to the ComCallBack.
 */
package com.db.surfing_car_friend.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.MyMoveBean;
import com.db.surfing_car_friend.callback.ComCallBack;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.common.ViewHolder;
import com.db.surfing_car_friend.fragment.ModifyCarMoveFragment;

import java.util.List;

public class MyMoveListAdapter extends ArrayAdapter<MyMoveBean> {

	private LayoutInflater inflater;
	/**
	 * Same list object that was passed to super, so removing from it here also changes what
	 * ArrayAdapter counts and returns.
	 */
	private List<MyMoveBean> list;
	private ComCallBack callBack;
	private Context context;

	public MyMoveListAdapter(Context context, int textViewResourceId,
			List<MyMoveBean> objects, ComCallBack callBack, ShowNoData no ) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		this.list = objects;
		this.callBack = callBack; 
		this.context = context;
		this.no = no;
	}

	/**
	 * Called when a removal leaves the list empty, so it must be non-null whenever a delete can
	 * succeed.
	 */
	private ShowNoData no ;
	/**
	 * notifyDataSetChanged runs before the empty check, so the list redraws even when the no-data
	 * notice follows.
	 */
	private void remove(int pos){
		list.remove(pos);
		notifyDataSetChanged();
		if(list.size() == 0) no.noticeNoData();
	}
	
	public interface  ShowNoData{
		void noticeNoData(); 
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.move_history_item, parent,
					false);
		}
		// Captured at bind time so the delete button's listener sends this row's position to
		// deleteData.
		final int p = position;
		final MyMoveBean bean = list.get(position);
		TextView nameTv = ViewHolder.get(convertView,
				R.id.item_move_service_name_tv);
		nameTv.setText(bean.getCphm());
		Button deleteBtn = ViewHolder.get(convertView,
				R.id.item_move_service_delete_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteData(bean.getPhone(),p); 
			}
		});

		Button changBtn = ViewHolder.get(convertView,
				R.id.item_move_service_change_btn);
		changBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The fragment is built from the bean captured for this row when it was bound.
				callBack.change(ModifyCarMoveFragment.getInstance(bean.getPhone(), bean.getCphm()),true); 
			}
		});
		return convertView;
	}

	private void deleteData(String tel,final int pos){
		// The bean is captured before the request starts because the success handler looks it up
		// again with indexOf. The reply arrives later and the row may no longer sit at the
		// original pos.
		final MyMoveBean bean = list.get(pos);
		
		
		// Touches outside the dialog don't dismiss it, so the request stays modal. Both callbacks
		// dismiss it before doing anything else.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在删除中...");
		pd.show();
		
		// Stored phone number from preferences, empty if none was saved. It is sent under both
		// "ftel" and "p".
		String p  = PreferenceHelper.readString(context, "phone_file", "phone", "");
		String url = "https://car.service.example/CarInterface/InterfaceByCar.asmx/DeleteNuoChe";
		 BaseHttp http = new BaseHttp(); 
		 AjaxParams params = new AjaxParams(); 
		 params.put("ftel", p);
		 params.put("calltel", tel);
		 params.put("p", p);
		 params.put("e", "null");
		 http.post(url, params, new AjaxCallBack<Object>() {
			 
			 @Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					pd.dismiss();
					try {
						// Utils.getJson extracts the reply payload, and only the exact string "1"
						// counts as a successful delete.
						String json = Utils.getJson(t.toString());
						if("1".equals(json)){
							remove(list.indexOf(bean));
							Utils.showToastMsg(getContext(), "删除成功"); 
						}else{
							Utils.showToastMsg(getContext(), "删除失败，请稍后重试"); 
						}
					} catch (Exception e) {
						// Any failure parsing the reply, or during the removal, shows the same
						// toast as a network failure.
						e.printStackTrace();
						Utils.showToastMsg(context, "网络异常，请稍后重试");
					}

				}
			 
			 @Override
			 public void onFailure(Throwable t, int errorNo, String strMsg) {
				 super.onFailure(t, errorNo, strMsg);
				 pd.dismiss();
				 Utils.showToastMsg(context, "网络异常，请稍后重试");
			 }
		});
	}
	
   
}
