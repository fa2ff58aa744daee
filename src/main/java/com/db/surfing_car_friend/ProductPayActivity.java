/*
 * An order-and-pay screen for one product: it reads the product's details from the launching
 * Intent, builds the buyer form from field labels the server returns for the product's category,
 * and lets the user pick seller, payment method, delivery method and delivery time through dialogs
 * whose choices are written back by select. On pay, getViewData walks the form rows by label text
 * to fill and check the order fields, getZdyInfo posts each custom field, and buy posts the order.
 * A successful reply makes payStart build a signed parameter table and place the payment order on
 * a worker thread, which reports to mHandler so the payment plugin is launched on the main thread.
 * isClick is shared across these steps as a resubmission guard: pressing pay clears it and each
 * failure path, plus onActivityResult, sets it back.
 */
package com.db.surfing_car_friend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.wideroad.BaseBitmap;
import cn.com.wideroad.BaseHttp;
import cn.com.wideroad.http.AjaxCallBack;
import cn.com.wideroad.http.AjaxParams;

import com.bestpay.app.PaymentTask;
import com.bestpay.plugin.Plugin;
import com.db.surfing_car_friend.bean.Address;
import com.db.surfing_car_friend.bean.Commerce;
import com.db.surfing_car_friend.bean.PayWayBean;
import com.db.surfing_car_friend.callback.SelectCallBack;
import com.db.surfing_car_friend.common.CryptTool;
import com.db.surfing_car_friend.common.NetWorkHelper;
import com.db.surfing_car_friend.common.PreferenceHelper;
import com.db.surfing_car_friend.common.ToastUtil;
import com.db.surfing_car_friend.common.Util;
import com.db.surfing_car_friend.common.Utils;
import com.db.surfing_car_friend.fragment.dialog.SelectDialogFragment;
import com.db.surfing_car_friend.utils.DialogUtils;
import com.db.surfing_car_friend.utils.L;
import com.db.surfing_car_friend.wheelview.TimePopupWindow;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the SelectCallBack whose select method writes a chosen item's title and id into the
 * matching form row; addView also calls select with type 0 only to attach the row click listeners.
 */
public class ProductPayActivity extends FragmentActivity implements View.OnClickListener ,SelectCallBack{

	/**
	 * Product id from the Intent; it keys the GetBuyH seller query and is sent as goodid with the
	 * order.
	 */
	private String id;
	// 商品名称 标题
	private String title;
	// 商品图标地址
	private String url;

	// 数据变量
	private String price;
	/**
	 * Passed through unchanged as Expr1 in the Buy request.
	 */
	private String expr;
	/**
	 * Category id that selects which form labels (GetDisplay) and custom fields (Getzdy) the
	 * server returns.
	 */
	private String category_id;
	/*********** 控件变量  ***********/
	private ImageView iv;
	private TextView tv_money;
	private TextView tv_num;

	private TextView top_tv;
	private TextView nameTv;

	private Button payBtn;

	LinearLayout layoutAdd;//控件添加布局，用来在里面添加控件
	LinearLayout layoutZdy;//自定义控件
	/*********** 成员变量  ***********/
	// 是否需要在线支付
	private final boolean mNeedOrder = true;


	/**
	 * Quantity, kept at 1 or more because the minus button stops at 1; it multiplies price in
	 * setText and in payStart.
	 */
	private int num = 1;

	// 买家姓名
	private String buyNameStr = "";
	private String buyPhoneStr;
	// 收件人姓名
	private String receiveNameStr;
	// 收件人电话
	private String receivePhoneStr;

	/**
	 * Filled from an address row, or, when still empty, from the seller row's text in getViewData.
	 */
	private String sendAddressStr;

	/**
	 * Both ids are overwritten from the tags of the delivery and payment rows when the form has
	 * them.
	 */
	private String sendWayStr = "3"; // 配送方式
	private String payWayStr = "6";// 支付方式
	/**
	 * Starts as the current time from getNewTime and is replaced by the delivery-time row when one
	 * exists.
	 */
	private String sendDateStr = "";// 配送日期

	// 支付方式
	private List<PayWayBean> payList = null;
	// 配送方式
	private List<Address> sendList = null;
	// 商家内容
	private List<Commerce> shopList = null;

	/**
	 * Created lazily by showDialog and reused, so every showDialog needs a matching dismissDialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set to the last seller parsed in initShopJson and again from the seller row's tag in
	 * getViewData; the pay button refuses to order while it is null.
	 */
	private String commerceID;
	private String addr;
	private String reservePhoneStr = "";// 备用电话
	private String postalCode ="";// 邮政编码
	public  String leaveMsg = "";// 留言备注
	/**
	 * Stays "0" until a delivery method is selected and its express_fee matched; payStart adds it
	 * to the order total.
	 */
	private String fjPrice ="0";// 配送费用
	private String message = "";// 给花商留言
	/**
	 * Time of the last accepted pay click, read and updated only by isFastDoubleClick.
	 */
	private long lastClickTime;
	/**
	 * Shared date-time picker opened by the delivery-time rows that select wires up.
	 */
	private TimePopupWindow pwTime;
	
	/**
	 * Type codes passed to SelectDialogFragment and back into select to say which row a chosen
	 * item fills.
	 */
	public static final int PAY_WAY = 1;
	public static final int SEND_WAY = 2;
	public static final int SELECT_SHOP = 3;
	/**
	 * Sent as zhi in the Buy request; custom-field values travel separately through saveZdy.
	 */
	private String remark=" ";//自定义字段备注内容
	/**
	 * These five fields are filled by getZdyInfo from the custom-field rows just before the order
	 * is posted.
	 */
	public String fieldIDInfo1 ;//字段1的内容
	public String fieldIDInfo2 ;//字段2的内容
	public String leaveMsgID ;//留言的字段ID
	public String fieldID1 ;//字段1的ID
	public String fieldID2 ;//字段2的ID
	TimePickerDialog dialog;
	
	private DialogUtils dialogUtils;
	/**
	 * Resubmission guard: false from the moment pay is pressed until some step fails or a result
	 * comes back.
	 */
	private boolean isClick = true;

	/**
	 * Message codes the payStart worker thread sends to mHandler.
	 */
	static final int ORDER_SUCCESS = 0;

	static final int ORDER_FAIL = -1;
	private String resMsg;
	
	/**
	 * Created with the activity, so it runs on the main thread; the payStart worker thread posts
	 * its outcome here so the plugin call and UI work stay on the main thread.
	 */
	private final Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			

			switch (msg.what) {
				case ORDER_SUCCESS:
					// 调用支付插件，传入下单参数
					Plugin.pay(ProductPayActivity.this, (Hashtable<String, String>) msg.obj);
					// Records a true "phone" flag under the "order" preferences, then announces
					// the order through a local broadcast with data=true.
					PreferenceHelper.write(ProductPayActivity.this, "order", "phone", true);
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ProductPayActivity.this);
			        Intent intent=new Intent("com.example.localbroadcastdemo.LOCALBROADCAST");
			        intent.putExtra("data",true);
			        localBroadcastManager.sendBroadcast(intent);
					Log.e("ProductPayActivity","下单成功");
					break;

				case ORDER_FAIL:
					 Toast.makeText(ProductPayActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
					 // Lets the user press pay again after the failed order.
					 isClick = true;
					break;
			}
		}


	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_pay);
		Intent intent = getIntent();
		id= intent.getStringExtra("id");
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		price = getIntent().getStringExtra("price");
		expr = getIntent().getStringExtra("expr");
		category_id = getIntent().getStringExtra("category_id");
		// Both extras go straight into Log calls, so the Intent must carry category_id and id; Log
		// rejects a null message.
		Log.d("hsdkjdkj", category_id);
        Log.d("wc......", id);
        // Spinner used while the Buy request runs; it is dismissed in buy's callbacks and in
        // onActivityResult.
        if(dialogUtils == null){
			dialogUtils = new DialogUtils(ProductPayActivity.this,getString(R.string.dialog_go_pay));
		}
        
		// findViews must run before initView and addListeners, which use the fields it sets; the
		// two requests that follow return asynchronously.
		getNewTime();
		findViews();
		initView();
		initDialog();
		addListeners();
		 //用户信息自适应
		getUserInfo();//获取当前用户需要填写的信息
		getSellerInfo();
	

	}
	//当前商品用户需要填写的信息接口
	private void getUserInfo(){
				// Posts the category id to GetDisplay; for each element of the returned array, the
				// value of its first key becomes one form label, and addView builds a row for
				// each.
				String url = "http://shop.example/InterFace/IDTcms.asmx/GetDisplay";
				BaseHttp http = new BaseHttp();
				AjaxParams params = new AjaxParams();
				params.put("ClassId", category_id);
				http.post(url, params, new AjaxCallBack<Object>() {
					
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						List<String> lists = new ArrayList<String>();
						try {
							String json = Utils.getJson(t.toString());
							JSONArray array = new JSONObject(json)
									.getJSONArray("GetDisplay");
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
									//获取JSONObject 对象中键的names  
								Iterator it = o.keys();  
					            String key = (String) it.next();  
					            String input = o.getString(key);
					            lists.add(input);
							}
							addView(lists);//添加到界面		
						} catch (JSONException e) {
							e.printStackTrace();
							Utils.showToastMsg(ProductPayActivity.this,
									getString(R.string.toast_data_fail));
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToastMsg(ProductPayActivity.this,
									getString(R.string.toast_data_error));
						}
						// Custom fields are fetched only when at least one label was collected.
						if(lists.size() > 0) {
							getZhiDingYi();//获取自定义字段
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.showLongToastMsg(ProductPayActivity.this,
								getString(R.string.toast_network_fail));
					}
           });
	}
	//自定义字段
	private void getZhiDingYi(){
		// The category id goes in the query string here, whereas getUserInfo sends it as a POST
		// parameter; each element must carry both FileldChina (label) and FieldID (tag).
		String url ="http://shop.example/InterFace/IDTcms.asmx/Getzdy?ClassId=" +category_id;
		Log.e("category_id", "getZhiDingYi: "+category_id);
		BaseHttp http =new BaseHttp();
		http.get(url,new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<String> zdy=new ArrayList<String>();//存储自定义字段名称
				List<String> fieldID =new ArrayList<String>();//存储自定义字段ID
				try {
					String json = Utils.getJson(t.toString());
					Log.e("json........................",json);
					JSONArray array = new JSONObject(json)
							.getJSONArray("Getzdy");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						Log.e("字段名称", o.getString("FileldChina"));
						Log.e("字段ID", o.getString("FieldID"));
						zdy.add(o.getString("FileldChina"));
						fieldID.add(o.getString("FieldID"));
					}
					// The two lists are built together, so they always have the same length as
					// addZdyView requires.
					addZdyView(zdy,fieldID);//添加到界面		
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToastMsg(ProductPayActivity.this,
							getString(R.string.toast_data_fail));
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(ProductPayActivity.this,
							getString(R.string.toast_data_error));
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showLongToastMsg(ProductPayActivity.this,
						getString(R.string.toast_network_fail));
			}
		});
	}
	//自定义字段信息存储
	private void getZdyInfo() {
		// Each child of layoutZdy is a row from addZdyView: label TextView at index 0 with the
		// FieldID as tag, EditText at index 1; rows whose label matches none of the three string
		// resources are skipped.
		for (int i = 0; i < layoutZdy.getChildCount(); i++) {
			LinearLayout layout = (LinearLayout) layoutZdy.getChildAt(i);
			TextView textView = (TextView) layout.getChildAt(0);
			EditText editText = (EditText) layout.getChildAt(1);
			if (getString(R.string.text_liuyan).equals(textView.getText().toString().trim())) {
				leaveMsgID = textView.getTag().toString().trim();
			    leaveMsg = editText.getText().toString().trim();
			    // The message row is saved even when the text is empty.
			    saveZdy(leaveMsgID,leaveMsg);
			}
			
			if (getString(R.string.text_zdy1).equals(
					textView.getText().toString().trim())) {
				 fieldID1 = textView.getTag().toString().trim();//字段ID
			     fieldIDInfo1 = editText.getText().toString().trim();//字段信息
			     // Text equal to the input-hint string is treated as not filled and is not saved.
			     if (!fieldIDInfo1.equals(getString(R.string.text_input_data))) {
			    	 saveZdy(fieldID1,fieldIDInfo1);}
			}
		    if(getString(R.string.text_zdy2).equals(
						textView.getText().toString().trim())){
				 fieldID2 = textView.getTag().toString().trim();//字段ID
			     fieldIDInfo2 = editText.getText().toString().trim();//字段信息
			     if (!fieldIDInfo2.equals(getString(R.string.text_input_data))) {
			    	 saveZdy(fieldID2,fieldIDInfo2);}
			        }
			}
	}
	//自定义字段信息存储接口
	private void saveZdy(String fieldID,String fieldIDInfo){
		// Fire-and-forget save of one custom field: null id or value becomes a single space,
		// OrderID is always a space, and the reply is only logged.
		String url ="http://shop.example/InterFace/IDTcms.asmx/Savezdy";
		BaseHttp baseHttp = new BaseHttp();
		AjaxParams params =new AjaxParams();
		if (fieldIDInfo == null) {
			fieldIDInfo = " ";
		}
		if (fieldID == null) {
			fieldID = " ";
		}
		params.put("FieldID", fieldID);
		params.put("OrderID", " ");
		params.put("zhi", fieldIDInfo);
		baseHttp.post(url,params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("存储字段信息", "字段存储成功，返回的值为"+t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
			}
			
		});
	}
	//动态添加控件
	private void addView(List<String> list) {
		// Each label gets a selector row (user_info1) when it names seller, payment method,
		// delivery method, delivery time or booking time, and an input row (user_info) otherwise;
		// select later casts every row's second child to EditText, so both layouts must place one
		// there.
		for (int i = 0; i < list.size(); i++) {
			String inputPrefix = getString(R.string.text_input);
			String info = list.get(i);
			View view= LayoutInflater.from(this).inflate(R.layout.user_info, layoutAdd, false);
			TextView infoName=(TextView) view.findViewById(R.id.infoName);
			EditText editInfo = (EditText) view.findViewById(R.id.editInfo);
			if (info.equals(getString(R.string.text_shangjia))||info.equals(getString(R.string.text_zffs))||info.equals(getString(R.string.text_psfs))
					||info.equals(getString(R.string.text_pssj))||info.equals(getString(R.string.text_ydsj))) {
				View view1= LayoutInflater.from(this).inflate(R.layout.user_info1, layoutAdd, false);
				TextView infoName1=(TextView) view1.findViewById(R.id.infoName1);
				ImageView ico1 =(ImageView) view1.findViewById(R.id.icon1);
				//设置图片
				if (info.equals(getString(R.string.text_shangjia))) {
					ico1.setImageResource(R.drawable.shop);
				}
				if (info.equals(getString(R.string.text_zffs))) {
					ico1.setImageResource(R.drawable.payway);
				}
				if (info.equals(getString(R.string.text_psfs))) {
					ico1.setImageResource(R.drawable.sendway);
				}
				if (info.equals(getString(R.string.text_pssj))||info.equals(getString(R.string.text_ydsj))) {
					ico1.setImageResource(R.drawable.sendtime);
				}
				infoName1.setText(list.get(i));
				layoutAdd.addView(view1);
			}else {
				infoName.setText(list.get(i));
				editInfo.setHint(inputPrefix+info);
				layoutAdd.addView(view);
				//手机号栏自动填入已保存的手机号
				if ("订花人手机号".equals(info)||"订购人手机号".equals(info)||"手机号".equals(info)||"电话".equals(info)) {
					//phone
					String phone="";
					phone = PreferenceHelper.readString(this, "phone_file", "phone", phone);
					Log.d("phone............", phone);
					editInfo.setText(phone);
					editInfo.setEnabled(false);
				}
				// " ".endsWith(x) is true for x = "" and x = " ", so a blank or single-space label
				// is renamed to the remark label, which getViewData then reads as the message to
				// the seller.
				if (list.get(i) == null ||" ".endsWith(list.get(i)) ){
					infoName.setText(R.string.text_beizhu);
				}
			}
			// Type 0 matches none of PAY_WAY, SEND_WAY or SELECT_SHOP, so this only (re)attaches
			// click listeners to the rows added so far, replacing any set earlier.
			select(getString(R.string.text_qxze), "1", 0);//select默认内容
		}
	}
	//动态添加自定义添加控件
	private void addZdyView(List<String> list, List<String> zdyId) {
		// The tag keeps the server FieldID so getZdyInfo can send it back with the typed value.
		for (int i = 0; i < list.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.user_info, layoutZdy, false);
			TextView infoName = (TextView) view.findViewById(R.id.infoName);
			EditText editInfo = (EditText) view.findViewById(R.id.editInfo);

			infoName.setText(list.get(i));
			infoName.setTag(zdyId.get(i));
			editInfo.setHint(R.string.text_input_data);
			editInfo.setSingleLine(false);
			layoutZdy.addView(view);
		}
	}

	/**
	 * Walks the rows of layoutAdd in screen order, matching each trimmed label text, copies the
	 * values into the order fields and returns false after a toast at the first failed check;
	 * earlier rows are already stored by then.
	 */
	private boolean getViewData() {
        for (int i = 0; i < layoutAdd.getChildCount(); i++) {
        	LinearLayout v = (LinearLayout) layoutAdd.getChildAt(i);
        	TextView textView = (TextView) v.getChildAt(0);
        	
			
        	
			if (getString(R.string.text_flower_personal_name).equals(textView.getText().toString().trim())||
					getString(R.string.text_name).equals(textView.getText().toString().trim())||
					getString(R.string.text_name1).equals(textView.getText().toString().trim())) {
				EditText editText =(EditText) v.getChildAt(1);
				buyNameStr = editText.getText().toString();
				Log.d("buyNameStr...........", buyNameStr);
				
				// 收货人姓名为空时自动填充为购买人姓名
				if (Utils.isEmpty(receiveNameStr)) {
					receiveNameStr = buyNameStr;
				}
				
				if (Utils.isEmpty(buyNameStr)) {
					Utils.showToastMsg(this, getString(R.string.toast_input_name));
					return false;
				}
			}
			if (getString(R.string.text_shangjia).equals(textView.getText().toString().trim())) {
				TextView textView2 = (TextView) v.getChildAt(1);
				String AddressStr = textView2.getText().toString();
				
			
				// 地址为空时自动填充为商家地址
				if (Utils.isEmpty(sendAddressStr)) {
					sendAddressStr = AddressStr;
				}

				// The row is checked for being empty before its tag is read, because the tag is
				// only set when select writes a chosen seller.
				if(Utils.isEmpty(textView2.getText().toString().trim())){
					Utils.showToastMsg(this, getString(R.string.text_xzsj));
					return false;
				}
				commerceID = textView2.getTag().toString().trim();
			}
			if ("订花人手机号".equals(textView.getText().toString().trim())||
					"订购人手机号".equals(textView.getText().toString().trim())||
					"手机号".equals(textView.getText().toString().trim())||
					"电话".equals(textView.getText().toString().trim())) {
				EditText editText =(EditText) v.getChildAt(1);
				buyPhoneStr = editText.getText().toString();
				Log.d("buyPhoneStr...........", buyPhoneStr);
				
				// 手机号自动填充为购买人手机号
				if (Utils.isEmpty(receivePhoneStr)) {
					receivePhoneStr = buyPhoneStr;
				}
				
				if (Utils.isEmpty(buyPhoneStr)) {
					Utils.showToastMsg(this, "请输入订购人手机号");
					return false;
				}
				if (!Utils.isPhoneNumber(buyPhoneStr)) {
					Utils.showLongToastMsg(this, "请输入正确的手机号");
					return false;
				}
			}
			if ("收花人姓名".equals(textView.getText().toString().trim())||
					"收货人".equals(textView.getText().toString().trim())||
					"收货人姓名".equals(textView.getText().toString().trim())) {
				EditText editText =(EditText) v.getChildAt(1);
				receiveNameStr = editText.getText().toString().trim();
				if(Utils.isEmpty(receiveNameStr)){
					Utils.showToastMsg(this, "请输入收货人名称");
					return false;
				}
			}
			if ("收货地址".equals(textView.getText().toString().trim())||
					"取货地址".equals(textView.getText().toString().trim())) {
				EditText editText =(EditText) v.getChildAt(1);
				sendAddressStr = editText.getText().toString().trim();
				if(Utils.isEmpty(sendAddressStr)){
					Utils.showToastMsg(this, "请输入收货地址");
					return false;
				}
			}
			if (getString(R.string.text_pssj).equals(textView.getText().toString().trim())||
					getString(R.string.text_ydsj).equals(textView.getText().toString().trim())) {
				TextView textView2 = (TextView) v.getChildAt(1);
				sendDateStr = textView2.getText().toString().trim();
				// The unchanged placeholder text set by addView's select call counts as no choice.
				if (Utils.isEmpty(sendDateStr) || getString(R.string.text_qxze).equals(sendDateStr)) {
					Utils.showToastMsg(this, "请选择配送时间");
					return false;
				}
				
			}
			if ("收货人电话".equals(textView.getText().toString().trim())||
					"收花人手机号".equals(textView.getText().toString().trim())||
					"收货人手机号".equals(textView.getText().toString().trim())) {
				EditText editText =(EditText) v.getChildAt(1);
				receivePhoneStr = editText.getText().toString().trim();
				if(Utils.isEmpty(receivePhoneStr)){
					Utils.showToastMsg(this, "请输入收货人手机号");
					return false;
				}
				if (!Utils.isPhoneNumber(receivePhoneStr)) {
					Utils.showLongToastMsg(this, "请输入正确的手机号");
					return false;
				}
			}
			if ("备用电话".equals(textView.getText().toString().trim())) {
				EditText editText =(EditText) v.getChildAt(1);
				reservePhoneStr = editText.getText().toString().trim();
				//无备用电话时填入空格
				if(Utils.isEmpty(reservePhoneStr)){
					// Blank optional values become a single space.
					reservePhoneStr=" ";
				}
			}
			if ("邮政编码".equals(textView.getText().toString().trim())) {
				EditText editText =(EditText) v.getChildAt(1);
				postalCode =editText.getText().toString().trim();
				if(Utils.isEmpty(postalCode)){
					postalCode=" ";
				}
			}
			if (getString(R.string.text_zffs).equals(textView.getText().toString().trim())) {
				
				TextView  textView2 = (TextView) v.getChildAt(1);
				// 支付方式
				if (Utils.isEmpty(textView2.getText().toString().trim())) {
					Utils.showToastMsg(this, "请选择支付方式");
					return false;
				}
				// The payment and delivery ids come from the tags select set together with the
				// visible text.
				payWayStr = textView2.getTag().toString().trim();
			}
			if (getString(R.string.text_psfs).equals(textView.getText().toString().trim())) {
				TextView  textView2 = (TextView) v.getChildAt(1);
				// 配送方式
				if (Utils.isEmpty(textView2.getText().toString().trim())) {
					Utils.showToastMsg(this, "请选择配送方式");
					return false;
				}
				sendWayStr = textView2.getTag().toString().trim();
			}
			// Also catches blank labels that addView renamed to the remark label.
			if (getString(R.string.text_beizhu).equals(textView.getText().toString().trim())) {
				EditText editText = (EditText) v.getChildAt(1);
				// 给花商留言
				message = editText.getText().toString().trim();
				if (Utils.isEmpty(message)) {
					message =" ";
				}
			}


        }
		return true;
	}


    private void addListeners() {

    	findViewById(R.id.top_ib).setOnClickListener(this);
    	findViewById(R.id.tv_add).setOnClickListener(this);
    	findViewById(R.id.tv_minus).setOnClickListener(this);
		payBtn.setOnClickListener(this);

    }

	private void findViews() {


		iv = (ImageView) findViewById(R.id.product_iv);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_num = (TextView) findViewById(R.id.tv_num);
		top_tv = (TextView) findViewById(R.id.top_tv);
		nameTv = (TextView) findViewById(R.id.pay_name_tv);
		payBtn = (Button) findViewById(R.id.btn_pay);
		layoutAdd = (LinearLayout) findViewById(R.id.userInfoList);
		layoutZdy = (LinearLayout) findViewById(R.id.userZdyList);
	}
	private void getNewTime() {
		Date date = new Date(System.currentTimeMillis()); //获取当前时间
		sendDateStr =	getTime(date);

	}
	private String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(date);
		return time;
	}
	
	
	/**
	 * 视图初始化
	 */
	private void initView() {
		


		top_tv.setText(title==null?"":title);
		nameTv.setText(title==null?"":title);
		tv_money.setText("¥"+price);
		// The quantity view's layout text must parse as an integer.
		num = Integer.parseInt(tv_num.getText().toString().trim());
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		//图片控件尺寸调整
		android.widget.RelativeLayout.LayoutParams lp = new  android.widget.RelativeLayout.LayoutParams(width / 3, width / 3 / 4 * 3);
		iv.setLayoutParams(lp);
		Bitmap bmpLoading = BitmapFactory.decodeResource(getResources(),R.drawable.picture_load);

		Bitmap bmpFail = BitmapFactory.decodeResource(getResources(),R.drawable.picture_no);

		BaseBitmap bbp = BaseBitmap.create(this);
		// url is a path that is appended to the shop host.
		bbp.display(iv, "http://shop.example"+url,bmpLoading,bmpFail);
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);
	}
	/**
	 * Builds a 24-hour time picker starting at the current hour and minute, using the
	 * device-default light dialog theme from API 14 (ICE_CREAM_SANDWICH) on.
	 */
	private void initDialog() {
		int sdkLevel = android.os.Build.VERSION.SDK_INT;
		Calendar c =Calendar.getInstance();
		if (sdkLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog = new TimePickerDialog(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
						}
					}, c.get(Calendar.HOUR_OF_DAY), c
					.get(Calendar.MINUTE), true);
		} else {
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view,
							int hourOfDay, int minute) {
					
				}
			},c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		}
		

	}
	/**
	 * Returns false when the last recorded click was more than 0 and less than 2000 ms ago,
	 * without updating it; otherwise records now and returns true. Example: clicks at 0, 1500 and
	 * 2500 ms give true, false, true, because the second click does not move lastClickTime.
	 */
	public boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime; 
	    if ( 0 < timeD && timeD <2000 ) {   
	        return false;   
	    }   
	    lastClickTime = time;   
	    return true;   
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.top_ib:
				finish();
				break;
			case R.id.tv_minus:
				if (num > 1) {
					num--;
					setText();
				}
				break;

			case R.id.tv_add:
				num++;
				setText();
				break;
			case R.id.btn_pay:
				// Returns early only when isClick is false; with isClick true the flow goes on
				// whatever isFastDoubleClick returns.
				if (!isFastDoubleClick() || !isClick) {
					if (!isClick) {
						Utils.showToastMsg(ProductPayActivity.this,"请不要重复提交订单");
						return;
					}
				}
				// Cleared before the checks and requests below, and each failure path resets it.
				isClick = false;
				if (!NetWorkHelper.isNetWorkAvailble(ProductPayActivity.this)) {
					ToastUtil.showShortToast(ProductPayActivity.this, "请检查网络连接");
					isClick = true;
					return;
				}
				if (!getViewData()) {//获取点击下单时控件的数据
					isClick = true;
					return;
				}
				// Custom fields are posted before the order, each in its own request.
				getZdyInfo();//获取自定义字段信息
				// commerceID is non-null once initShopJson parsed a seller or a seller row was
				// filled.
				if(commerceID != null) {
					buy(commerceID);
				}else {
					Utils.showToastMsg(this, "支付失败");
					isClick = true;
					dismissDialog();
				}
                break;
		}

	}


	/**
	 * Shows a non-cancelable spinner until the reply; a parsed seller list opens the seller picker
	 * automatically through initShopJson.
	 */
	private void getSellerInfo() {
		showDialog("正在查询中...");
		String url = "http://shop.example/InterFace/IDTcms.asmx/GetBuyH?articleid="+id;
		BaseHttp http =new BaseHttp();
		http.get(url,new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				Log.e("Pro","getSellerInfo_t:"+t);
				dismissDialog();
				try {
					String json = Utils.getJson(t);
					//解析json
					initShopJson(json);
				} catch (Exception e) {
					Utils.showToastMsg(ProductPayActivity.this, getString(R.string.toast_data_fail));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Utils.showToastMsg(ProductPayActivity.this, "网络异常，请稍后重试");
				dismissDialog();
				
			}
		});
	}
	/**
	 * Every one of the twelve keys is required per seller; a missing one raises JSONException and
	 * the "parse error" toast, leaving shopList partly filled.
	 */
	public void initShopJson(String t) {
		try {
			JSONObject object = new JSONObject(t);
			JSONArray array = object.getJSONArray("GetBuyH");

			shopList = new ArrayList<>();
			for(int i=0; i<array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				String commerceID = o.getString("commerceID");
				String name = o.getString("Name");
				 addr = o.getString("Addr");
				String tel = o.getString("Tel");
				String linkMan = o.getString("LinkMan");
				String createDate = o.getString("CreateDate");
				String remark = o.getString("Remark");
				String user_Name = o.getString("User_Name");
				String city = o.getString("city");
				String province = o.getString("province");
				String area = o.getString("area");
				String commerceid1 = o.getString("commerceid1");
				
			
				{
					
				Commerce cc = new Commerce(commerceID,name,addr,tel,linkMan,createDate,remark,user_Name,province,city,area,commerceid1);
				// After the loop this holds the last seller's id, the default used if no seller
				// row later overrides it.
				this.commerceID=commerceID;
				shopList.add(cc);
					
				}
			}
			if(shopList.size() > 0) {
				showDialogFragment(SELECT_SHOP);
			}else {
				Utils.showToastMsg(this, "暂未查询到信息");
			}
		} catch (JSONException e) {
			Utils.showToastMsg(this, "解析错误");
			Log.e("Pro","JSONException");
		}catch (Exception e) {
			Log.e("Pro","Exception:");
		}
	}
	


	/**
	 * 设置数量及金额的文本
	 */
	private void setText() {
		// The amount is num × price with two decimals: num 3 and price "12.5" give "37.50"; price
		// must parse as a float.
		tv_num.setText(num + "");
		Float f = num * Float.valueOf(price);
		String result = String.format("%.2f", f);
		tv_money.setText(result);
	}

	/**
	 * Safe to call when no dialog was ever created or it is already hidden.
	 */
	private void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


	/**
	 * Posts the collected order fields to Buy under the server's parameter names; the reply goes
	 * to initBuyResultJson, which starts payStart when IsSuccess is true.
	 */
	private void buy(String commerceId) {
		dialogUtils.showPD();
		String url = "http://shop.example/InterFace/IDTcms.asmx/Buy";
		BaseHttp http = new BaseHttp();
		AjaxParams params = new AjaxParams();
		params.put("sj", commerceId);
		Log.e("ProductActivity","商家:"+commerceId);
		
		// 买家姓名
		
		params.put("dgrxm", buyNameStr);
		Log.e("ProductActivity","订购人姓名:"+buyNameStr);
		// 买家电话
		
		params.put("dgrsjh", buyPhoneStr);
		Log.e("ProductActivity","订购人手机号:"+buyPhoneStr);
		// 收件人姓名
		
		params.put("qhrxm", receiveNameStr);
		Log.e("ProductActivity","取货人姓名:"+receiveNameStr);
		// 收货地址
		
		params.put("qhdz", sendAddressStr);
		Log.e("ProductActivity","取货地址:"+sendAddressStr);
		// 配送日期
		
		params.put("qhsj", sendDateStr);
		Log.e("ProductActivity","配送日期:"+sendDateStr);
		// 收件人电话
		
		params.put("qhrsjh", receivePhoneStr);
		Log.e("ProductActivity","接收人电话:"+receivePhoneStr);
		// 备用电话
		
		params.put("bydh", reservePhoneStr);
		Log.e("ProductActivity","备用电话:"+reservePhoneStr);
		// 邮政编码
		
		params.put("yzbm", postalCode);
		Log.e("ProductActivity","邮政编码:"+postalCode);
		// 支付方式(ID)
		
		params.put("zffs", payWayStr);
		Log.e("ProductActivity","支付方式:"+payWayStr);
		// 配送方式 (ID)
		
		params.put("psfs", sendWayStr);
		Log.e("ProductActivity","配送方式:"+sendWayStr);
		
		
		// 商品id
		params.put("goodid", id);
		Log.e("ProductActivity","商品ID:|"+id+"|");
		// 备注
		params.put("bz", message);
		Log.e("ProductActivity", "备注:|" + message + "|");
		params.put("point", price);
		Log.e("ProductActivity","价格:|"+price+"|");
		//数量
		params.put("nums", num+"");
		Log.e("ProductActivity","数量:|"+num+"|");
		//商品名称
		params.put("goodName", title);
		Log.e("ProductActivity","商品名称:|"+title+"|");
		//expr
		params.put("Expr1", expr);
		Log.e("ProductActivity","积分:|"+expr+"|");
		//自定义信息
		params.put("FieldID", "");
		Log.e("ProductActivity","FieldID:");
		params.put("zhi", remark);
		Log.e("ProductActivity","备注内容:");

		http.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.e("ProductPayActivity", "t:" + t.toString());
				dismissDialog();

				try {

					String json = Utils.getJson(t);
					initBuyResultJson(json);
				} catch (Exception e) {
					isClick = true;
					Utils.showToastMsg(ProductPayActivity.this, "解析错误");
				}
				dialogUtils.dismissPD();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				isClick = true;
				Log.e("Pro", "errNo:" + errorNo + ",strMsg:" + strMsg);
				Utils.showToastMsg(ProductPayActivity.this, "请将信息填写完整后重试");
				dismissDialog();
				dialogUtils.dismissPD();


			}
		});
	}

	private void checkData() {
		// 空字段填入默认值
		if (Utils.isEmpty(buyNameStr)) {
			buyNameStr = "noName";
		}
		if (Utils.isEmpty(buyPhoneStr)) {
			buyPhoneStr = "13000000001";
		}
		if (Utils.isEmpty(receiveNameStr)) {
			receiveNameStr = "name";
		}
		if (Utils.isEmpty(receivePhoneStr)) {
			receivePhoneStr = "13000000002";
		}
		if (Utils.isEmpty(sendAddressStr)) {
			sendAddressStr = "长春";
		}

		if (Utils.isEmpty(sendWayStr)) {
			sendWayStr = "3";
		}
		if (Utils.isEmpty(payWayStr)) {
			payWayStr = "6";
		}

	}

	/**
	 * Uses the cached list when there is one, otherwise checks the network and fetches it;
	 * showPayWay and showSelectShop follow the same pattern.
	 */
	private void showSendWay() {
		if (sendList != null && sendList.size() > 0) {

			showDialogFragment(SEND_WAY);

		}else {
			if (!NetWorkHelper.isNetWorkAvailble(ProductPayActivity.this)) {
				Utils.showToastMsg(ProductPayActivity.this, "请检查网络连接");
				return;
			}
			setSendWay();

		}
	}


	/**
	 * Any type other than PAY_WAY or SELECT_SHOP falls through to the SEND_WAY picker, and each
	 * list goes in the argument slot its type expects.
	 */
	private void showDialogFragment(int type) {
		
			DialogFragment newFragment = null;
			if (type == PAY_WAY) {
				newFragment = SelectDialogFragment.newInstance(null,
						payList, PAY_WAY,null);

			}else if(type == SELECT_SHOP){
				newFragment = SelectDialogFragment.newInstance(null,
						null, SELECT_SHOP,shopList);
			}else {
				newFragment = SelectDialogFragment.newInstance(sendList,
						null, SEND_WAY,null);


			}
			newFragment.show(getSupportFragmentManager(), "dialog");

	}
	private void showPayWay() {
		if (payList != null && payList.size() > 0) {

			showDialogFragment(PAY_WAY);

		}else {
			if (!NetWorkHelper.isNetWorkAvailble(ProductPayActivity.this)) {
				Utils.showToastMsg(ProductPayActivity.this, "请检查网络连接");
				return;
			}
			setPayWay();

		}
	}

	private void showSelectShop() {
		if (shopList != null && shopList.size() > 0) {

			showDialogFragment(SELECT_SHOP);

		}else {
			if (!NetWorkHelper.isNetWorkAvailble(ProductPayActivity.this)) {
				Utils.showToastMsg(ProductPayActivity.this, "请检查网络");
				return;
			}
			getSellerInfo();

		}
	}
	/**
	 * One ProgressDialog is reused; setCancelable(false) means it stays up until dismissDialog
	 * runs in a success or failure callback.
	 */
	private void showDialog(String text) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}

		progressDialog.setTitle(text);
		progressDialog.show();
	}

	/**
	 * 显示在界面的配送方式
	 */
	private void setSendWay() {
		// Fetches the delivery methods and, through initSendJson, opens the picker once they are
		// parsed.
		showDialog("正在查询中...");
		String url = "http://shop.example/InterFace/IDTcms.asmx/Getyf";
		BaseHttp http = new BaseHttp();
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.e("ProductActivt","sendWay:"+t);
				dismissDialog();

				try {
					String json = Utils.getJson(t);
					initSendJson(json);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(ProductPayActivity.this, getString(R.string.toast_data_fail));
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToastMsg(ProductPayActivity.this, "网络异常，请稍后重试");
				dismissDialog();

			}
		});
	}
	
	/**
	 * Fetches the payment methods and opens their picker through initPayJson.
	 */
	private void setPayWay() {
		showDialog("正在查询中...");
		String url = "http://shop.example/InterFace/IDTcms.asmx/Getzf";
		BaseHttp http = new BaseHttp();
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.e("ProductActivt","payWay:"+t);
				dismissDialog();

				try {
					String json = Utils.getJson(t);
					initPayJson(json);

				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToastMsg(ProductPayActivity.this, getString(R.string.toast_data_fail));
				}
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToastMsg(ProductPayActivity.this, "网络异常，请稍后重试");
				dismissDialog();
				
			}
		});
	}

	/**
	 * Each array element becomes a PayWayBean through getObject; any key without a matching public
	 * field aborts the whole list with the data-fail toast.
	 */
	private void initPayJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("Getzf");

			payList = new ArrayList<>();
			for(int i=0; i<array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PayWayBean bean = new PayWayBean();
				payList.add((PayWayBean) getObject(o,bean));
			}
			if(payList.size() > 0) {
				showDialogFragment(PAY_WAY);
			}else {
				Utils.showToastMsg(this, "暂未查询到信息");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastMsg(this, getString(R.string.toast_data_fail));;
		}
	}
	
	// 通过反射把JSON的各个键值写入对象的同名公有字段
	private Object getObject(JSONObject o,Object object) throws Exception {
		Iterator it = o.keys();
		while(it.hasNext()){  
            String key= (String) it.next();  
            // getField finds only public fields, including inherited ones, and set needs the JSON
            // value's runtime type to fit the field, so a JSON number aimed at a String field
            // throws IllegalArgumentException.
            Field field = object.getClass().getField(key);
            field.setAccessible(true);
            field.set(object, o.get(key));
        }  

		return object;
	}

    protected void initSendJson(String t) {
    	try {
    		
    		JSONObject object = new JSONObject(t);
    		// The Getyf reply is read under the same Getzf array name that initPayJson uses, so
    		// the server must use that name here too.
    		JSONArray array = object.getJSONArray("Getzf");
			sendList = new ArrayList<>();
			for(int i=0; i<array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Address address = new Address();
				sendList.add((Address) getObject(o,address));
			}
			if(sendList.size() > 0) {
				showDialogFragment(SEND_WAY);
			}else {
				Utils.showToastMsg(this, "暂未查询到信息");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastMsg(this, getString(R.string.toast_data_fail));
		}
	}
    @Override
    public void select(final String title,final String id,int type) {
    	 for (int i = 0; i < layoutAdd.getChildCount(); i++) {
			
	
		LinearLayout v = (LinearLayout) layoutAdd.getChildAt(i);
		
     	TextView textView = (TextView) v.getChildAt(0);
     	final EditText textView2 = (EditText) v.getChildAt(1);
        if(getString(R.string.text_psfs).equals(textView.getText().toString().trim())){
            			v.setOnClickListener(new android.view.View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				// The second child may start hidden in the selector layout, so it is
            				// shown before the delivery picker opens.
            				textView2.setVisibility(View.VISIBLE);
            				showSendWay();
            			}
            
        });
            		 if (type == SEND_WAY) {
            			 textView2.setText(title);
            			 textView2.setTag(id);
            			 
            			 for (int j = 0; j < sendList.size(); j++) {
							   if (sendList.get(j).id == id) {
								   fjPrice = sendList.get(j).express_fee;
								   Log.e("配送费用+++++", fjPrice);
							   }
						 }
            			 
            		 }
     		
    }
     			//配送日期节点
     			if (getString(R.string.text_pssj).equals(textView.getText().toString().trim())||
     			        		getString(R.string.text_ydsj).equals(textView.getText().toString().trim())) {
     		       // Keyboard input is disabled so the field only changes through the date picker.
     		       textView2.setInputType(InputType.TYPE_NULL);
     		       textView2.setOnClickListener(new android.view.View.OnClickListener() {
     					@Override 
     					public void onClick(View v) {
     						if (pwTime.isShowing()) {
								pwTime.dismiss();
							}else {
								pwTime.showAtLocation(textView2, Gravity.BOTTOM, 0, 0, new Date());
								// The selection listener is registered again on every opening,
								// replacing the previous one.
								pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
									
									@Override
									public void onTimeSelect(Date date) {
										// 配送时间须晚于当前时间约三小时（2小时59分）
										if (date.getTime() - new Date().getTime() > 10740000L) {
											// 10740000 ms is 179 minutes: a pick 3 hours ahead
											// (10800000 ms) is accepted, while one 2.5 hours ahead
											// (9000000 ms) is replaced by the prompt text.
											textView2.setText(getTime(date));
										}else {
											textView2.setText("请选择配送时间");
											ToastUtil.showShortToast(getApplicationContext(), "请选择距离当前时间三小时后的配送时间");
										}
									}
								});
							}
     					}
     					
     		 });
     		 
     		 }
     			
     			if (getString(R.string.text_zffs).equals(textView.getText().toString().trim())) {
     	       v.setOnClickListener(new android.view.View.OnClickListener() {
     				@Override
     				public void onClick(View v) {
     					showPayWay();
     				}
             
     		});
     				if (type == PAY_WAY) {
     			       textView2.setText(title);
     			      textView2.setTag(id);
     		           }
     		
     		}
     			if (getString(R.string.text_shangjia).equals(textView.getText().toString().trim())) {
    	       textView2.setInputType(InputType.TYPE_NULL);
    	       textView2.setOnClickListener(new android.view.View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					showSelectShop();
    				}
            
    		});
    				if (type == SELECT_SHOP) {
    			       textView2.setText(title);
    			      textView2.setTag(id);
    		           }
    			}
     	
     	}
    }

	/**
	 * Only the first element of the Buy array is read, and all eight keys are required; IsSuccess
	 * is matched to "true" ignoring case, and any exception, including one from payStart,
	 * re-enables paying.
	 */
	protected void initBuyResultJson(String json) {
		try {
			//获取数据
			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("Buy");
			JSONObject o = array.getJSONObject(0);
			
			String msg = o.getString("msg");
			String Uids = o.getString("Uids");
			String keys = o.getString("keys");
			String Names = o.getString("Names");
			String pwd = o.getString("pwd");
		    String isSuccess = o.getString("IsSuccess");
			String orderid = o.getString("orderid");
			String PayID = o.getString("PayID");
			if("true".equalsIgnoreCase(isSuccess)){
				Utils.showToastMsg(this, msg);
				payStart(keys,Uids,PayID,pwd);
			}else{
				isClick = true;
				Utils.showToastMsg(this, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isClick = true;
			Log.e("Pro", "initBuyResultJson:异常");
			Utils.showToastMsg(this, "请正确填写信息后重试");
		}
		
	}


	/**
	 *付款开始
	 */
	 public void payStart(String keys,String Uids,String PayID,String pwd) throws Exception {
			
			
			L.e(this, "正在向翼支付传递参数···\n商户号："
					+ Uids + "\n订单号：" + PayID);


			// Hashtable.put throws NullPointerException on a null value, so every value put below
			// must be non-null.
			Hashtable<String, String> paramsHashtable = new Hashtable<String, String>();
			PaymentTask paymentTask = new PaymentTask(this);
		   
			// MERCHANTID
			paramsHashtable.put("MERCHANTID", Uids);
			L.e(this, "商户号-MERCHANTID完成");

			// SUBMERCHANTI
			paramsHashtable.put("SUBMERCHANTID", "");
			L.e(this, "子商户号-SUBMERCHANTID完成");

			//MERCHANTPWD
			paramsHashtable.put("MERCHANTPWD", pwd);
			L.e(this, "商户密码-MERCHANTPWD完成");
			// ORDERSEQ
			
			paramsHashtable.put("ORDERSEQ", PayID);
			L.e(this, "订单号-ORDERSEQ完成");

			// ORDERREQTRANSEQ
			paramsHashtable.put("ORDERREQTRANSEQ", System.currentTimeMillis() + "00001");
			L.e(this, "请求流水号-ORDERREQTRANSEQ完成:" + System.currentTimeMillis() + "00001");

			// ORDERTIME
			paramsHashtable.put("ORDERTIME",new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
			L.e(this, "订单日期-ORDERTIME完成:" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));

			//ORDERVALIDITYTIME
			paramsHashtable.put("ORDERVALIDITYTIME",
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
							System.currentTimeMillis() + 1000 * 60 * 60 * 24)));// 订单有效时间
			L.e(this, "订单有效时间-ORDERVALIDITYTIME完成" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
					System.currentTimeMillis() + 1000 * 60 * 60 * 24)));

			// PRODUCTDESC
			 Log.e("Pro","---------gbk");
			 byte[] fullByte = Utils.gbk2utf8(title);
			 
			 String fullStr = new String(fullByte, "UTF-8");
			 
			paramsHashtable.put("PRODUCTDESC",fullStr);
			L.e(this, "产品描述-PRODUCTDESC完成：" + fullStr);
						
			
			// CUSTOMERID
			paramsHashtable.put("CUSTOMERID", "01");
			L.e(this, "用户登录的手机号-CUSTOMERID完成：");

			// ORDERAMOUNT
			Float f = num * Float.valueOf(price)+Float.valueOf(fjPrice);
			String mVlaue = String.format("%.2f", f);
			paramsHashtable.put("ORDERAMOUNT", mVlaue);
			L.e(this, "订单的总金额-ORDERAMOUNT完成：" + mVlaue);
			
			// PRODUCTAMOUNT
			paramsHashtable.put("PRODUCTAMOUNT",mVlaue);
			L.e(this, "产品金额-PRODUCTAMOUNT完成：" + mVlaue);
			
			//ATTACHAMOUNT
			paramsHashtable.put("ATTACHAMOUNT", "0.00");
			L.e(this, "产品金额-ATTACHAMOUNT完成：0.00");
			
			// CURTYPE
			paramsHashtable.put("CURTYPE", "RMB");
			L.e(this, "货币类型-CURTYPE完成：RMB");
			
			// BACKMERCHANTURL
			paramsHashtable.put("BACKMERCHANTURL","http://shop.example/api/payment/bestpay/payback.aspx");
			L.e(this, "后台接收支付结果地址-BACKMERCHANTURL完成：http://shop.example/api/payment/bestpay/payback.aspx");
			
			
			// ATTACH
			paramsHashtable.put("ATTACH","");
			L.e(this, "附加信息-ATTACH完成");
			
			// PRODUCTID
			paramsHashtable.put("PRODUCTID", "01");
			L.e(this, "产品标识-PRODUCTID完成：01");

			// USERIP
			paramsHashtable.put("USERIP", Utils.getIp(this));
			L.e(this, "服务器IP-USERIP完成：" + Utils.getIp(this));
		

			//DIVDETAILS
			paramsHashtable.put("DIVDETAILS", "");
			L.e(this, "分账参数-DIVDETAILS完成");
			
			// 商户KEY
			paramsHashtable.put("KEY", keys);
			L.e(this, "商户key-KEY完成");
			
			// ACCOUNTID
			paramsHashtable.put("ACCOUNTID", "");
			L.e(this, "翼支付账户-ACCOUNTID完成：");

			//BUSITYPE
			paramsHashtable.put("BUSITYPE", "04");
			L.e(this, "业务类型-BUSITYPE完成:04");
			
			 // MAC,md5加密，注意参数的顺序。 
        	String mac = "MERCHANTID=" + paramsHashtable.get("MERCHANTID")
					+ "&ORDERSEQ=" + paramsHashtable.get("ORDERSEQ")
					+ "&ORDERREQTRNSEQ="
					+ paramsHashtable.get("ORDERREQTRANSEQ")
					+ "&ORDERTIME=" + paramsHashtable.get("ORDERTIME")
					+ "&KEY=" + keys;
        	Log.e("Pro","---------md5");
			try {
				mac = CryptTool.md5Digest(mac);
				Log.e("..............", mac);
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			Log.e("Pro","---------mNeed");
			// MAC
			paramsHashtable.put("MAC", mac);
			L.e(this, "MD5加密完成");
			
           
            // A final alias so the anonymous Runnable can capture the table.
            final Hashtable<String, String> paramsHashtable2 = paramsHashtable; 


			// The order call runs off the main thread, and its outcome reaches the UI only through
			// mHandler.
			new Thread(new Runnable() {
	            @Override
	            public void run() {
	        		String orderResult = Util.order(paramsHashtable2);
					L.e("下单返回结果集：", orderResult);
	                
					// Success needs a non-null reply whose text before the first '&' is "00":
					// "00&x" succeeds, while "01&x" or null fails.
					if (orderResult == null|| !"00".equals(orderResult.split("&")[0])) {
						isClick = true;
						mHandler.sendEmptyMessage(ORDER_FAIL);
					} else {
						
						// 下单成功，得到服务器订单号
						Message msg = new Message();
						msg.what = ORDER_SUCCESS;
						// 将提交到应用方的信息传递到Handler
						msg.obj = paramsHashtable2;
						mHandler.sendMessage(msg);
					}
	                
	                
	            }
	        }).start();
				
		}

		/**
		 * Any returning result closes the spinner and re-enables paying; when data is present, its
		 * "result" extra is shown in a dialog.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			dialogUtils.dismissPD();
			isClick = true;
			if (data != null) {
				resMsg = data.getStringExtra("result");// 支付结果
				Log.d("payISsuccess.......", resMsg);
				AlertDialog dialog = new AlertDialog.Builder(ProductPayActivity.this)
						.setTitle("支付结果")
						.setMessage(resMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isClick = true;
							}
						}).create();//创建AlertDialog对象
				dialog.show();//显示对话框
			}
		}


    
}
