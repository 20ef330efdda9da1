/*
 * Shows a shop's logo, name, phone row, certification badge and rating, and turns taps on them
 * into follow-up actions. Nothing is filled in until setDetail stores a BusinessMan and calls
 * showDetail, and onClick ignores every tap while detail is null. A tap on the certification text
 * or badge opens the certification image in a dialog. A tap on the phone asks for confirmation and
 * then places a call. The two buttons open the shop page or its full product list, each keyed by
 * the shop id.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.AllProductsActivity;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.TypepdList;

/** 店铺资料
 */
public class ShopDetailView extends LinearLayout implements View.OnClickListener
{
	private CustomNetworkImageView iv_shop_header;

	private TextView tv_shop_name, tv_shop_phone, tv_identification;

	private ImageView identification;

	private Button btn_to_shop, btn_show_all;

	private RatingBar rb_rating;

	private BusinessMan detail;

	private Context context;

	public ShopDetailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public ShopDetailView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	/**
	 * @return the detail
	 */
	public BusinessMan getDetail()
	{
		return detail;
	}

	/**
	 * @param detail
	 *            the detail to set
	 */
	public void setDetail(BusinessMan detail)
	{
		// Stored before showDetail runs, because both showDetail and later clicks read this field.
		this.detail = detail;
		showDetail();
	}

	private void init()
	{
		LayoutInflater.from(context).inflate(R.layout.view_shop_detail, this);

		iv_shop_header = (CustomNetworkImageView) findViewById(R.id.iv_shop_header);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_phone = (TextView) findViewById(R.id.tv_shop_phone);
		tv_identification = (TextView) findViewById(R.id.tv_identification);
		identification = (ImageView) findViewById(R.id.identification);
		btn_to_shop = (Button) findViewById(R.id.btn_to_shop);
		btn_show_all = (Button) findViewById(R.id.btn_show_all);
		rb_rating = (RatingBar) findViewById(R.id.rb_rating);

		// The badge image gets its listener only in showDetail, and only for certified shops.
		btn_to_shop.setOnClickListener(this);
		btn_show_all.setOnClickListener(this);
		tv_shop_phone.setOnClickListener(this);
		tv_identification.setOnClickListener(this);
	}

	private void showDetail()
	{
		if (detail != null)
		{
			iv_shop_header.setImageUrl(detail.logo, App.getInstance().mImageLoader);
			tv_shop_name.setText(detail.name);
			// A null or empty phone hides the phone row completely (GONE, so it takes no space).
			if (detail.phone != null && detail.phone.length() > 0)
			{
			}
			else
			{
				tv_shop_phone.setVisibility(View.GONE);
			}
			// An identify value of 1 marks a certified shop, whose badge shows the on image and
			// becomes tappable. Any other value shows the off image and adds no listener here.
			if (detail.identify == 1)
			{
				identification.setBackgroundResource(R.drawable.collection_auth_on);
				identification.setOnClickListener(this);

			}
			else
			{
				identification.setBackgroundResource(R.drawable.collection_auth_off);
			}

			rb_rating.setLevel(detail.level);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (detail != null)
		{
			switch (v.getId())
			{

			// Both the text and the badge lead here. The badge only reaches this case when
			// showDetail found identify equal to 1.
			case R.id.tv_identification:
			case R.id.identification:
				// --查看认证图片
				final BigImgDialog dialog = new BigImgDialog(context);
				dialog.SetImage(detail.busspic);

				dialog.show();

				break;

			case R.id.tv_shop_phone:
				// An empty telephone makes the tap do nothing. Otherwise the dialog shows the
				// number, and the call starts only from its positive button.
				if (!detail.telephone.equals(""))
				{

					// 确认后直接拨打电话
					final CommonDialog commDialog = new CommonDialog(context, "是否拨打",
							detail.telephone, 2);
					commDialog.show();
					commDialog.setPositiveListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							commDialog.dismiss();
							// ACTION_CALL dials at once instead of opening the dialer, so the app
							// needs the CALL_PHONE permission. The number is trimmed before it
							// goes into the tel: URI.
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + detail.telephone.trim()));
							context.startActivity(intent);
						}
					});

				}

				break;
			case R.id.btn_to_shop:
				Intent intent = new Intent(context, ShopsDetailActivity.class);
				// The shop id is passed under the key "bid".
				intent.putExtra("bid", detail.id);

				System.out.println("detail.id:" + detail.id);

				context.startActivity(intent);
				break;
			case R.id.btn_show_all:
				Intent intent2 = new Intent(context, AllProductsActivity.class);

				// The product list receives a TypepdList whose only field set here is the shop id,
				// passed as the "TYPE" extra.
				TypepdList type = new TypepdList();
				type.busId = detail.id;
				intent2.putExtra("TYPE", type);

				context.startActivity(intent2);
				break;
			default:
				break;
			}
		}
	}
}
