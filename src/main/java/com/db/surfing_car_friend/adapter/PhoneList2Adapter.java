/*
 * Backs a product list in which each row shows a thumbnail, title, "¥" price and category. Tapping
 * a row opens ProductDetailActivity for a result. Row views are reused through a private holder
 * stored in the view tag, so findViewById runs only when a row is inflated. The category and name
 * strings set on the adapter are read at click time and sent with the product's own fields. In
 * flower-shop mode the category label is hidden.
 */
package com.db.surfing_car_friend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.wideroad.BaseBitmap;

import com.db.surfing_car_friend.ProductDetailActivity;
import com.db.surfing_car_friend.R;
import com.db.surfing_car_friend.bean.Product;

import java.util.List;

public class PhoneList2Adapter extends BaseAdapter {
	/**
	 * Stored as the row view's tag, so a recycled view gets its child views back without looking
	 * them up again.
	 */
	private class ViewHolder {
		public ImageView iv;
		public TextView tv_name;
		public TextView tv_money;
		public TextView tv_category;
		private RelativeLayout layout;
	}

	private LayoutInflater inflater;
	private List<Product> list;
	private int width;
	/**
	 * Sent as the "category" extra until setCategory replaces it. The name starts empty and goes
	 * out as "showName".
	 */
	private String category = "全部分类";
	private String name = "";
	private boolean isFlower;

	/**
	 * Leaves isFlower false, so rows built through this constructor show the category label.
	 */
	public PhoneList2Adapter(final FragmentActivity activity,
			List<Product> objects) {
		inflater = LayoutInflater.from(activity);
		this.list = objects;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		this.activity = activity;
	}

	public PhoneList2Adapter(final FragmentActivity activity,
			List<Product> objects, boolean isFlower) {
		inflater = LayoutInflater.from(activity);
		this.list = objects;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		this.activity = activity;
		this.isFlower = isFlower;// 花店类
	}

	/**
	 * Fills the existing list in place and always refreshes, even when objects is empty.
	 */
	public void setListData(List<Product> objects) {
		if (list.size() > 0) {
			list.clear();
		}

		list.addAll(objects);
		notifyDataSetChanged();
	}

	/**
	 * Refreshes only when there was something to remove.
	 */
	public void clear() {
		if (list != null && list.size() != 0) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dangao, parent, false);

			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.tv_category = (TextView) convertView
					.findViewById(R.id.tv_category);

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.product_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
		lp.width = width / 4;
		// Integer math left to right gives roughly a 4:3 box. For example, width 1080 gives 270
		// wide and 1080/4*3/4 = 202 high.
		lp.height = width / 4 * 3 / 4;
		holder.iv.setLayoutParams(lp);

		final Product product = list.get(position);
		// The placeholder is decoded on every bind and shown until BaseBitmap finishes loading URL
		// plus img_url.
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.picture_load);
		String url = URL + product.img_url;
		BaseBitmap bbm = BaseBitmap.create(activity);
		bbm.display(holder.iv, url, bmp);

		holder.tv_name.setText(product.title);
		holder.tv_money.setText("¥" + product.point);

		Log.e("PhoneList2Adapter", "加载数据成功—category_id="
				+ product.category_id);

		// Both branches set the category text, and only its visibility differs.
		if (isFlower) {
			// 花店的模块
			holder.tv_category.setText(product.category_title);
			holder.tv_category.setVisibility(View.GONE);

		} else {
			// 非花店的模块
			holder.tv_category.setText(product.category_title);
			holder.tv_category.setVisibility(View.VISIBLE);

		}
		// A new listener is set on every bind, so a recycled row always opens the product now
		// bound to it.
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("Login", "click");
				Intent intent = new Intent(activity,
						ProductDetailActivity.class);
				intent.putExtra("id", product.id);
				intent.putExtra("title", product.title);
				intent.putExtra("url", product.img_url);
				intent.putExtra("content", product.content);
				intent.putExtra("price", product.point);
				intent.putExtra("expr", product.Expr1);

				// 传递分类和二级分类
				intent.putExtra("category_id", product.category_id);
				intent.putExtra("category", getCategory());
				intent.putExtra("showName", getName());
				Log.e("PhoneList2Adapter", getCategory());
				// Request code 1, so the result comes back to the hosting activity's
				// onActivityResult.
				activity.startActivityForResult(intent, 1);
			}
		});

		return convertView;
	}

	/**
	 * Set by both constructors to the FragmentActivity passed in, and used for resources, image
	 * loading and starting the detail screen.
	 */
	private Activity activity;

	public static final String URL = "http://shop.service.example";

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
