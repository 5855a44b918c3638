/*
 * Runs the checkout screen for the item named by the "buynow" intent extra, and ends by creating
 * the order and paying for it. onCreate builds six slide-up panels and asks the server for the
 * bank list, the user balance and the checkout data, which fills the item list, promotions,
 * address, freight and coupons. A new address from SelectAddressActivity reprices the order
 * through ChangServerInfo. The pay button checks its inputs in order, creates the order, then has
 * PayOrderID hand the server's pay_type to PaySdk. Results come back through PayBack or the two
 * onActivityResult overloads. The shared state is addressid ("0" means no address), fmoney (the
 * amount shown at the bottom), order_id and the isnotouch lock.
 */
package com.zallabex.phone.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallabex.phone.Base.BaseKeyBoardActivity;
import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.Base.Default;
import com.zallabex.phone.Base.MessageBox;
import com.zallabex.phone.Base.ServerInfo;
import com.zallabex.phone.Control.ListOrderView;
import com.zallabex.phone.Control.LoadingView;
import com.zallabex.phone.R;
import com.zallabex.phone.SDK.PaySdk;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostOrderActivity extends BaseKeyBoardActivity {
	ScrollView scrollview;
	LoadingView loading;

	TextView lab_name,lab_mobile,lab_address_tips,lab_address,lab_count,lab_money;

	EditText txt_leave;

	TextView lab_shipment,lab_shipment_msg;

	Button btn_paynow;

	TextView lab_coupon,lab_down_money;

	public ExpressView express;
	public NewBankView newBankView;
	public CouponView coupon;
	public IntegrationView integration;
	public InvoiceView invoice;
	public LeaveView leave;

	public TextView lab_bank, lab_express, lab_integration, lab_invoice;
	public RelativeLayout maskview;
	public RelativeLayout down_view;
	public LinearLayout listactivity, listorder;

	/**
	 * Both flags are overwritten by the checkout response: haveinvoice is true only when "invoice"
	 * parses to 1, and haveleave is true only when an "orderform" key is present.
	 */
	boolean haveinvoice = true;
	boolean haveleave = true;
	/**
	 * The value "0" means no address is chosen. tap_coupon_click, ChangServerInfo and
	 * btn_paynow_click all stop early on it, and ChangeAddress(null, ...) resets it to this value.
	 */
	String addressid = "0";

	/**
	 * This stays empty until m_checkout_order_create succeeds. After that, btn_paynow_click skips
	 * order creation and pays this id again, so a second press never creates a second order.
	 */
	String order_id = "";
	/**
	 * ChangeNoTouch sets this once the order exists, and nothing in this class clears it. Every
	 * tap_ handler checks it, so panel choices can no longer change after the order is created.
	 */
	boolean isnotouch = false;

	/**
	 * This holds the payable amount shown in lab_down_money. It is first taken from
	 * pricesum.final_amount and is recomputed in ChangServerInfo after each address change.
	 */
	double fmoney = 0;

	/**
	 * This stays null when the checkout data has no "coupon" key or holds an empty string for it.
	 * tap_coupon_click treats null or an empty array as having no coupons.
	 */
	private JSONArray coupon_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddBack();
		AddRight();

		loading = (LoadingView) findViewById(R.id.loading);
		loading.start();

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		// The content stays hidden until the bank-list callback. That callback stops the spinner
		// and shows the scroll view before it checks the response status, so any reply reveals the
		// page.
		scrollview.setVisibility(View.INVISIBLE);
		btn_paynow = (Button) findViewById(R.id.btn_paynow);

		maskview = (RelativeLayout) findViewById(R.id.view_mask);
		// The listener returns true, so the mask consumes every touch and none reaches the views
		// under it.
		maskview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		lab_coupon = (TextView) findViewById(R.id.lab_coupon);
		lab_express = (TextView) findViewById(R.id.lab_express);
		lab_bank = (TextView) findViewById(R.id.lab_bank);
		lab_integration = (TextView) findViewById(R.id.lab_integration);
		lab_invoice = (TextView) findViewById(R.id.lab_invoice);
		down_view = (RelativeLayout) findViewById(R.id.bottom_view);
		lab_money = (TextView) findViewById(R.id.lab_money);
		lab_name = (TextView) findViewById(R.id.lab_name);
		lab_mobile = (TextView) findViewById(R.id.lab_mobile);
		lab_address_tips = (TextView) findViewById(R.id.lab_address_tips);
		lab_address = (TextView) findViewById(R.id.lab_address);
		txt_leave = (EditText) findViewById(R.id.txt_leave);
		lab_count = (TextView) findViewById(R.id.lab_count);
		lab_down_money = (TextView) findViewById(R.id.lab_down_money);
		listorder = (LinearLayout) findViewById(R.id.list_order);

		lab_shipment = (TextView) findViewById(R.id.lab_shipment);
		lab_shipment_msg = (TextView) findViewById(R.id.lab_shipment_msg);

		listactivity = (LinearLayout) findViewById(R.id.list_activity);

		express = new ExpressView(this);
		express.postOrderActivity = this;
		view.addView(express);

		newBankView = new NewBankView(this);
		newBankView.postOrderActivity = this;
		view.addView(newBankView);
		// An empty array gives the panel data before the server replies. It is replaced only when
		// the bank request returns a non-empty array.
		newBankView.setData(new JSONArray());
		//请求银行列表
		Default.PostServerInfo("block_get_data", "md5value", "1501744321", new ServerInfo.ServerJsonBack() {
			@Override
			public void OnJsonObject(String strjson) {
				loading.stop();
				scrollview.setVisibility(View.VISIBLE);
				Object obj = Default.CheckServerStatusNoMessageBox(strjson);
				if (obj != null) {
					try{
						JSONArray banks = (JSONArray) obj;
						if (banks == null){
							return;
						}
						if (banks.length() == 0) {
							return;
						} else {
							newBankView.setData(banks);
						}
					}catch (Exception e){

					}
				}
			}
		});
		//请求用户余额
		Default.PostServerInfo("m_user_get_login_info", new ServerInfo.ServerJsonBack() {
			@Override
			public void OnJsonObject(String strjson) {
				Object obj = Default.CheckServerStatusNoMessageBox(strjson);
				if (obj != null) {
					JSONObject userInfo = (JSONObject) obj;
					// The balance is parsed as a double and formatted with two decimals, so "12.5"
					// is shown as "12.50".
					newBankView.showUserBalance(String.format("%.2f", Double.valueOf(userInfo.optString("money"))));

				}
			}

		});

		coupon = new CouponView(this);
		coupon.postOrderActivity = this;
		view.addView(coupon);

		integration = new IntegrationView(this);
		integration.postOrderActivity = this;
		view.addView(integration);

		invoice = new InvoiceView(this);
		invoice.postOrderActivity = this;
		view.addView(invoice);

		leave = new LeaveView(this);
		leave.postOrderActivity = this;
		view.addView(leave);
		// The six panels rest on main_view's bottom edge, full width; their bottom margins hide and show them.
		for (View panel : new View[]{express, newBankView, coupon, integration, invoice, leave}) {
			((RelativeLayout.LayoutParams) panel.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			panel.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
		}

		// The string form of this extra is sent with both the checkout-data request and every
		// pricing, creation and repricing request.
		Object buynow = GetIntentData("buynow");

		if (buynow == null) {
			// Without the extra, the pay bar is hidden and an error message is shown, and no
			// checkout request is sent.
			down_view.setVisibility(View.GONE);
			MessageBox.Show("加载失败请返回", this);
		} else {
			Default.PostServerInfo("m_checkout_order_data", "buynow", buynow.toString(), new ServerInfo.ServerJsonBack() {
				@Override
				public void OnJsonObject(String strjson) {
					Object obj = Default.CheckServerStatus(strjson);
					try {
						if (obj != null) {
							JSONObject data = (JSONObject) obj;
							JSONObject pricesum = data.getJSONObject("pricesum");
							// final_amount arrives as a string. For example, "99.5" becomes 99.5
							// and is shown as "￥99.50".
							fmoney = Double.parseDouble(pricesum.getString("final_amount"));
							lab_down_money.setText(String.format("￥%.2f", fmoney));

							haveinvoice=Integer.parseInt(data.getString("invoice"))==1;
							haveleave = data.has("orderform");

							SetInfo(data);

							// The address is used only when the key holds a non-empty object.
							// Otherwise ChangeAddress(null, ...) shows the no-address text and
							// sets addressid to "0".
							if (data.has("address") && data.getJSONObject("address") instanceof JSONObject
									&& data.getJSONObject("address").length() > 0) {
								JSONObject addressdata = data.getJSONObject("address");

								// ChangeString removes everything up to the first comma in each
								// region part. The street address is appended as it arrives.
								String fullAddress = ChangeString(addressdata.getString("province"))
										+ ChangeString(addressdata.getString("city"))
										+ ChangeString(addressdata.getString("dist"))
										+ ChangeString(addressdata.getString("community"))
										+ addressdata.getString("address");

								// The recipient's name fills the name label, and the joined region
								// string fills the address label.
								ChangeAddress(addressdata.getString("contname"), fullAddress,
										addressdata.getString("mobile"), addressdata.getString("addr_id"));
							}else{
								ChangeAddress(null,null,null,null);
							}

							express.SetInfo(data.getJSONArray("freight"));
							integration.SetInfo1(pricesum);
							if(!haveinvoice){
								findViewById(R.id.tap_invoice).setVisibility(View.GONE);
							}
							if (haveleave) {
								leave.SetInfo(data.getJSONArray("orderform"));
							} else {
								findViewById(R.id.tap_leaveamessage).setVisibility(View.GONE);
							}
							if (data.has("coupon") && !"".equals(data.getString("coupon"))) {
								coupon_data = data.getJSONArray("coupon");
							}
							// When coupon.coupon_get already holds a coupon, its money is added to
							// fmoney before the panel is shown. This local value does not change
							// fmoney itself.
							double finalMoney = fmoney;
							if (coupon.coupon_get != null) {
								finalMoney = fmoney + Float.valueOf(coupon.coupon_get.money).floatValue();
							}
							coupon.setData(coupon_data);
							coupon.Show(finalMoney, false);
							coupon.defaultSelectItem();
							//获取免运费金额
							Default.PostServerInfo("block_get_data", "md5value", "1488163225", new ServerInfo.ServerJsonBack() {
								@Override
								public void OnJsonObject(String strjson) {
									Object obj = Default.CheckServerStatusNoMessageBox(strjson);
									if (obj != null) {
										try{
											JSONArray array = (JSONArray) obj;
											if (array == null){
												return;
											}
											JSONObject object = array.optJSONObject(0);
											if (object == null){
												return;
											}
											// optInt yields 0 when "money" is missing, which never
											// exceeds a non-negative fmoney, so the hint stays
											// hidden.
											int money = object.optInt("money");
											if (money > fmoney){
												//差多少免邮
												DecimalFormat df = new DecimalFormat("#.00");

												// For example, money 99 and fmoney 80.5 give
												// "再购买18.50元免邮". The "#.00" pattern drops a leading
												// zero, so a gap of 0.5 prints as ".50".
												lab_shipment_msg.setText("再购买" + df.format((money - fmoney)) + "元免邮");
												lab_shipment_msg.setVisibility(View.VISIBLE);
											}
										}catch (Exception e){

										}
									}

								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * A null name selects the empty state and ignores the other three arguments. A non-null name
	 * copies all four values and shows the address tips row.
	 */
	public void ChangeAddress(String name, String address, String mobile, String addr_id) {
		if (name != null) {
			lab_name.setText(name);
			lab_address.setText(address);
			addressid = addr_id;
			lab_mobile.setText(mobile);
			lab_address_tips.setVisibility(View.VISIBLE);
		} else {
			lab_name.setText("");
			lab_mobile.setText("你没有设置收货地址");
			lab_address.setText("");
			addressid = "0";
			lab_address_tips.setVisibility(View.GONE);
		}
	}

	/**
	 * The text after the first comma is returned. For example, "a,b,c" gives "b,c", and a string
	 * with no comma is returned unchanged.
	 */
	public String ChangeString(String str) {
		int index = str.indexOf(",");
		if (index >= 0) {
			return str.substring(index + 1);
		}
		return str;
	}

	@Override
	public void keyboardShow(int h) {
		integration.setParentMarginBottom(h);
		invoice.setParentMarginBottom(h);
		leave.setParentMarginBottom(h);
	}

	@Override
	public void keyboardHidden(int h) {
		integration.setParentMarginBottom(0);
		invoice.setParentMarginBottom(0);
		leave.setParentMarginBottom(0);
	}

	/**
	 * The chosen address comes back through onActivityResult(Bundle) under the "isaddress" key,
	 * which updates the labels and reprices the order.
	 */
	public void tap_address_click(View sender) {
		if (!isnotouch) {
			AddActivity(SelectAddressActivity.class);
		}
	}

	public void tap_express_click(View sender) {
		if (!isnotouch) {
			express.Show();
		}
	}

	public void tap_bank_click(View sender) {
		if (!isnotouch)
			newBankView.Show();
	}

	/**
	 * The coupon list opens only after an address and a shipping method are chosen, and only when
	 * coupon_data is non-empty. It is shown with the current fmoney and true, whereas the load
	 * path passes false.
	 */
	public void tap_coupon_click(View sender) {
		if (!isnotouch) {
			if ("0".equals(addressid)) {
				MessageBox.Show("没有收货地址", this);
				loading.stop();
			} else {

				String express_id = express.GetInfo();

				if ("".equals(express_id)) {
					MessageBox.Show("配送方式没有选择", PostOrderActivity.this);
					loading.stop();
				} else {
					if (coupon_data != null && coupon_data.length() > 0) {
						coupon.Show(fmoney,true);
					} else {
						MessageBox.Show("您没有优惠券！",PostOrderActivity.this);
					}

				}
			}
		}

	}

	public void tap_invoice_click(View sender) {
		if (!isnotouch) {
			invoice.Show();
		}

	}

	public void tap_integration_click(View sender) {
		if (!isnotouch) {
			integration.Show(fmoney);
		}

	}

	public void tap_leaveamessage_click(View sender) {
		if (!isnotouch) {
			leave.Show();
		}
	}

	/**
	 * The item rows are built before the promotion rows. A missing "pricesum", "items" or "pmt"
	 * key throws JSONException to the caller.
	 */
	public void SetInfo(JSONObject data) throws JSONException {
		JSONObject pricesum = data.getJSONObject("pricesum");
		CreateOrder(data.getJSONArray("items"), pricesum);
		CreateActivity(pricesum.getJSONArray("pmt"));

	}

	/**
	 * Rows are appended to listorder without clearing it first. The count sums each item's "qty",
	 * so quantities "2" and "3" give "共5件商品".
	 */
	public void CreateOrder(JSONArray data, JSONObject pricesum) throws JSONException {
		int count = 0;
		for (int i = 0; i < data.length(); i++) {
			ListOrderView list = new ListOrderView(this);
			list.SetInfo2(data.getJSONObject(i));
			listorder.addView(list);
			count += Integer.parseInt(data.getJSONObject(i).getString("qty"));
		}
		lab_money.setText("￥" + pricesum.getString("total_amount"));
		lab_count.setText("共" + count + "件商品");
		lab_shipment.setText("运费：￥" + pricesum.getString("cost_freight"));
	}

	/**
	 * An empty "pmt" array hides the promotion block. Otherwise one ListActivityView row is added
	 * for each entry.
	 */
	public void CreateActivity(JSONArray data) throws JSONException {
		if (data.length() == 0) {
			listactivity.setVisibility(View.GONE);
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			ListActivityView list = new ListActivityView(this);
			list.SetInfo(item);
			listactivity.addView(list);
		}
	}

	/**
	 * The field initializers run after super(context) returns, so these lookups see whatever the
	 * BaseView constructor has set up.
	 */
	class ListActivityView extends BaseView {
		TextView lab_name = (TextView) findViewById(R.id.lab_name);
		TextView lab_value = (TextView) findViewById(R.id.lab_value);

		public ListActivityView(Context context) {
			super(context);
		}

		public void SetInfo(JSONObject data) throws JSONException {
			// Only the first key returned by keys() is used: it becomes the label, and its string
			// value becomes the value text.
			String name = data.keys().next();
			lab_name.setText(name);
			lab_value.setText(data.getString(name));
		}
	}

	/**
	 * Reprices the order after an address change. It sends point, address, coupon, shipping and
	 * buynow, but no invoice, memo or payment. With no address or no shipping method it only stops
	 * the spinner.
	 */
	public void ChangServerInfo() {
		Object buynow = GetIntentData("buynow");
		if (buynow != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("point", integration.GetInfo());
			if ("0".equals(addressid)) {
				loading.stop();
			} else {
				params.put("address", addressid);

				String express_id = express.GetInfo();
				if ("".equals(express_id)) {
					loading.stop();
				} else {

					String coupon_id = coupon.GetInfo();
					params.put("coupon", coupon_id);
					params.put("shipping", express_id);

					params.put("buynow", buynow.toString());
					Default.PostServerInfo("m_checkout_order_pricesum", params, new ServerInfo.ServerJsonBack() {
						@Override
						public void OnJsonObject(String strjson) {
							Object obj = Default.CheckServerStatus(strjson);
							if (obj != null) {
								try {
									JSONObject data = (JSONObject) obj;
									// The selected coupon's money is subtracted from the server's
									// final amount. For example, "100" with a 10 coupon gives
									// fmoney 90, shown as "￥90.00".
									fmoney = Double.parseDouble(data.getString("final_amount"));
									if (coupon.coupon_get != null) {
										fmoney = fmoney - Double.parseDouble(coupon.coupon_get.money);
									}

									lab_down_money.setText(String.format("￥%.2f", fmoney));

									// ChangeInfo sets this label again and may append the order
									// discount, so its text is what remains on screen.
									lab_shipment.setText("运费：￥" + data.getString("cost_freight"));
									ChangeInfo(data);
									integration.SetInfo(data);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * A non-zero pmt_order is appended to the freight text. Freight "10" with pmt_order "5" gives
	 * "运费：￥10  订单优惠：￥5", while "0.00" parses to 0 and adds nothing.
	 */
	public void ChangeInfo(JSONObject data) throws JSONException {
		lab_shipment.setText("运费：￥" + data.getString("cost_freight"));
		String pmt = data.getString("pmt_order");
		double dpmt = Double.parseDouble(pmt);
		if (dpmt != 0) {
			lab_shipment.setText(lab_shipment.getText() + "  订单优惠：￥" + pmt);
		}
	}

	/**
	 * Checks run in a fixed order: address, then shipping, then payment, then the leave panel's
	 * info. Each failure shows a message and stops the spinner before any request is sent.
	 */
	public void btn_paynow_click(View sender) {
		if (!"".equals(order_id)) {
			PayOrderID(order_id);
			return;
		}
		loading.start();
		Object buynow = GetIntentData("buynow");
		if (buynow == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("point", integration.GetInfo());

		if ("0".equals(addressid)) {
			MessageBox.Show("没有收货地址", this);
			loading.stop();
		} else {
			params.put("address", addressid);

			String express_id = express.GetInfo();
			if ("".equals(express_id)) {
				MessageBox.Show("配送方式没有选择", PostOrderActivity.this);
				loading.stop();
			} else {

				params.put("shipping", express_id);

				params.put("buynow", buynow.toString());

				// The four invoice fields are read by index 0 to 3, so invoice.GetInfo must return
				// at least four entries.
				ArrayList<String> invoiceInfo = invoice.GetInfo();

				params.put("invoice[is_tax]", invoiceInfo.get(0));
				params.put("invoice[tax_type]", invoiceInfo.get(1));
				params.put("invoice[tax_company]", invoiceInfo.get(2));
				params.put("invoice[tax_content]", invoiceInfo.get(3));

				params.put("memo", txt_leave.getText().toString());

				String strbank = newBankView.GetInfo();

				if ("".equals(strbank)) {
					MessageBox.Show("支付方式没有选择", PostOrderActivity.this);
					loading.stop();
				} else {
					params.put("payment", strbank);
					String coupon_id = coupon.GetInfo();
					params.put("coupon", coupon_id);

					// A null result means required personal details are missing. Otherwise its
					// entries are merged last, so any key they share replaces the value set above.
					HashMap<String, String> leaveInfo = leave.GetInfo();

					if (leaveInfo == null) {
						MessageBox.Show("购买该产品需完善个人资料，请点击“其他留言”", PostOrderActivity.this);
						loading.stop();
						return;
					}
					params.putAll(leaveInfo);

					Default.PostServerInfo("m_checkout_order_create", params, new ServerInfo.ServerJsonBack() {
						@Override
						public void OnJsonObject(String strjson) {
							Object obj = Default.CheckServerStatus(strjson);
							if (obj != null) {
								try {
									JSONObject data = (JSONObject) obj;
									// order_id is stored before the input lock and the payment
									// call, so a later press of the pay button retries payment for
									// this same order.
									order_id = data.getString("order_id");
									ChangeNoTouch();
									PayOrderID(order_id);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								loading.stop();
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected void onActivityResult(Bundle data) {
		if (data != null) {
			if (data.containsKey("isaddress")) {
				ChangeAddress(data.getString("name"), data.getString("address"), data.getString("mobile"),
						data.getString("id"));
				ChangServerInfo();
			}

			if (data.containsKey("pay")) {
				int state = data.getInt("state");
				PaySdk.WebPayBack(state);
			}

		}
	}

	/**
	 * PaySdk receives this activity and the order id before the request is sent. The reply is
	 * handled in three ways: an empty string means payment is not allowed, "success" means the
	 * order is already paid, and a JSON object is dispatched on its pay_type.
	 */
	public void PayOrderID(final String order_id) {
		PaySdk.SetPayView(this);
		PaySdk.SetOrderId(order_id);
		Default.PostServerInfo("m_checkout_order_pay", "order_id", order_id, new ServerInfo.ServerJsonBack() {
			@Override
			public void OnJsonObject(String strjson) {
				Object data = Default.CheckServerStatus(strjson);

				if (data != null) {
					try {
						if ("".equals(data)) {
							MessageBox.Show("不允许支付", PostOrderActivity.this);
							loading.stop();
						} else if ("success".equals(data)) {
							btn_paynow.setVisibility(View.GONE);
							MessageBox.Show("支付完成", PostOrderActivity.this);
							loading.stop();
						} else {

							JSONObject payInfo = (JSONObject) data;
							if ("native_alipay".equals(payInfo.getString("pay_type"))) {
								// 调用支付宝
								String orderstr = payInfo.getString("orderstr");
								String rsaSign = payInfo.getString("rsaSign");
								PaySdk.AliPay(orderstr, rsaSign);
							} else if ("native_weixin".equals(payInfo.getString("pay_type"))) {
								// 调用微信
								String prepayid = payInfo.getString("prepayid");
								String noncestr = payInfo.getString("noncestr");
								String timestamp = payInfo.getString("timestamp");
								String sign = payInfo.getString("sign");
								// The timestamp arrives as a string and is parsed to an int for
								// WXPay.
								PaySdk.WXPay(prepayid, noncestr, Integer.parseInt(timestamp), sign);
							} else if ("native_bestpay".equals(payInfo.getString("pay_type"))) {
								// 翼支付
								PaySdk.BasePay(payInfo.getJSONObject("orderstr"), PostOrderActivity.this);
							} else if ("native_mspdpay".equals(payInfo.getString("pay_type"))) {
								PaySdk.PFPay(order_id, PostOrderActivity.this);
							} else if ("native_xiaopuzhifu".equals(payInfo.getString("pay_type"))) {
								// 小浦支付
								PaySdk.XPPay(order_id, PostOrderActivity.this);
							}else if ("native_moneypay".equals(payInfo.optString("pay_type"))) {
								// 余额支付
								String str =  payInfo.getString("orderstr");
								// Balance payment finishes synchronously, so the spinner stops
								// here. "error", "failed" and "success" in orderstr are handled,
								// and any other string is shown as the message.
								loading.stop();
								if (str == null ||str.equals("error")){
									MessageBox.Show("支付异常", PostOrderActivity.this);
									return;
								}

								if (str.equals("failed")){
									MessageBox.Show("支付失败","余额不足",new String[]{"去充值","取消"},PostOrderActivity.this, new MessageBox.MessBtnBack() {
										@Override
										public void Back(int index) {
											// Only the first dialog button, "去充值", opens the
											// recharge URL. Choosing cancel just closes the
											// dialog.
											if (index == 0) {
												//余额不足，去充值
												OpenUrl(Default.RechargeURL);
											}
										}
									});
								}else if (str.equals("success")){
									// 成功去掉支付按钮   跳到订单详情
									btn_paynow.setVisibility(View.GONE);
									// On success the screen returns with "gotoorder" set to true,
									// the same result PayBack produces.
									Intent i = new Intent();
									i.putExtra("gotoorder", true);
									BackActivity(i);
								}else{
									MessageBox.Show(str, PostOrderActivity.this);
								}
							}
						}
					} catch (JSONException e) {
						loading.stop();
						e.printStackTrace();
					}
				} else {
					loading.stop();
				}
			}
		});
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code goes to PaySdk.BasePayBack before the superclass handles the result.
		PaySdk.BasePayBack(resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports a payment outcome. Success hides the pay button and returns with "gotoorder" set to
	 * true, while failure shows the given text and leaves the screen open.
	 */
	public void PayBack(boolean isok, String data) {
		loading.stop();
		if (isok) {
			btn_paynow.setVisibility(View.GONE);
			Intent i = new Intent();
			i.putExtra("gotoorder", true);
			BackActivity(i);
		} else {
			MessageBox.Show(data, this);
		}
	}

	/**
	 * Disables the message field and sets isnotouch, which locks every tap_ panel handler for the
	 * created order.
	 */
	public void ChangeNoTouch() {
		txt_leave.setEnabled(false);
		isnotouch = true;
	}
}
