/*
 * Shows the page where a member enters an invitation code. On creation it asks the writecode
 * endpoint whether the member has already accepted an invite, then shows either the input layout
 * (edit box, icon, line, submit) or the bound layout (message and share button). Submitting posts
 * the trimmed code to the bindcode endpoint, toasts a message chosen from the returned state, and
 * reruns the writecode check so the layout follows the new state. The share button only asks the
 * delegate to move the pager to page 1. Both requests show the shared loading dialog from onStart
 * to onEnd.
 */
package com.zallabex.phone.User.lnvitationCode;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallabex.phone.R;
import com.zallabex.phone.User.lnvitationCode.Base.BaseFragment;
import com.zallabex.phone.User.lnvitationCode.Entity.BaseEntity;
import com.zallabex.phone.utils.NetUtils;
import com.zallabex.phone.utils.NetUtilsCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InputCodeFrament extends BaseFragment {

	/**
	 * Moves the hosting pager; set by the factory, or built in getContentView when the page has
	 * none.
	 */
	private	InputCodeFramentDelegate	delegate;
	/** 确认按钮,以接受邀请 */
	private	Button	submit_btn;
	/** 输入邀请码文本框 */
	private	EditText	code_edit;
	/** 输入邀请码图标 */
	private	ImageView	code_icon;
	/** 输入框下方的分割线 */
	private	View	line;
	/** 邀请已经接受时,显示的文字 */
	private	TextView	bind_text;
	/** 分享邀请按钮 */
	private	Button	share_btn;
	/**
	 * Sent as userid in both requests; it is only read from the arguments in getContentView, so it
	 * stays null until then.
	 */
	private String memberid;

	/**
	 * memberid goes in the arguments, so a page the system recreates with the default constructor
	 * keeps it. Such a page has no delegate and turns its own pager instead.
	 */
	public static InputCodeFrament InputCodeFrament(InputCodeFramentDelegate delegate, String memberid) {
		InputCodeFrament frament = new InputCodeFrament();
		frament.delegate = delegate;
		Bundle args = new Bundle();
		args.putString("memberid", memberid);
		frament.setArguments(args);
		return frament;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		memberid = getArguments().getString("memberid");
		// The fallback casts container to ViewPager, so it relies on this page being laid out
		// directly inside a pager.
		if (delegate == null) {
			delegate = new InputCodeFramentDelegate() {

				@Override
				public void selectIndex(int i) {
					((ViewPager) container).setCurrentItem(i);
				}
			};
		}
		View view = inflater.inflate(R.layout.activity_invitationcode_inout_fragment, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		submit_btn = (Button) view.findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trimmed length is checked, as submitData sends the code trimmed, so
				// whitespace-only input counts as no code.
				if (code_edit.getText().toString().trim().length() == 0 ) {
					Toast.makeText(getActivity(), "未输入邀请码", Toast.LENGTH_SHORT).show();
				} else {
					submitData();
				}
			}
		});
		code_edit = (EditText) view.findViewById(R.id.code_edit);
		code_icon = (ImageView) view.findViewById(R.id.code_icon);
		line = view.findViewById(R.id.line);
		bind_text = (TextView) view.findViewById(R.id.bind_text);
		share_btn = (Button) view.findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.selectIndex(1);
			}
		});
		// Runs only after every view field is bound, since the response handler toggles their
		// visibility.
		loadData();
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", memberid);
		// Asks whether the member has already accepted an invitation; the reply arrives as a raw
		// string and is parsed here by hand into a BaseEntity.
		NetUtils.getIstance(getActivity().getApplicationContext())
		.postNoState("index.php?moudle=interface&control=invite&method=writecode", params, new NetUtilsCallback<String>() {

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.show();
			}

			@Override
			public void onEnd() {
				super.onEnd();
				loadingDialog.dismiss();
			}

			@Override
			public void onError(Exception e, String msg, int id) {
				super.onError(e, msg, id);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String obj, int id) {
				super.onSuccess(obj, id);
				try {
					JSONObject jsonObject = new JSONObject(obj);
					BaseEntity baseEntity = new BaseEntity(jsonObject);
					// A state of "true" means the invite is bound: the input controls hide, submit
					// is removed, and the fixed message plus the share button appear; any other
					// state shows the input layout again.
					if (baseEntity.getState().equals("true")) {
						baseEntity.setMessage("您已经接受邀请");
						code_edit.setVisibility(View.INVISIBLE);
						code_icon.setVisibility(View.INVISIBLE);
						line.setVisibility(View.INVISIBLE);
						submit_btn.setVisibility(View.GONE);
						bind_text.setVisibility(View.VISIBLE);
						bind_text.setText(baseEntity.getMessage());
						share_btn.setVisibility(View.VISIBLE);
					} else {
						code_edit.setVisibility(View.VISIBLE);
						code_icon.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
						submit_btn.setVisibility(View.VISIBLE);
						bind_text.setVisibility(View.INVISIBLE);
						share_btn.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Parse failures go through onError, so they surface as the same toast as
					// network errors.
					onError(e, "服务器数据异常:" + e.getMessage(), id);
				}
			}
		});
	}

	private void submitData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", memberid);
		// This is the same trimmed value the click handler checked, so leading or trailing spaces
		// never reach the server.
		params.put("code", code_edit.getText().toString().trim());
		NetUtils.getIstance(getActivity().getApplicationContext())
		.postNoState("index.php?moudle=interface&control=invite&method=bindcode", params, new NetUtilsCallback<BaseEntity>() {

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.show();
			}

			@Override
			public void onEnd() {
				super.onEnd();
				loadingDialog.dismiss();
			}

			@Override
			public void onError(Exception e, String msg, int id) {
				super.onError(e, msg, id);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(BaseEntity baseEntity, int id) {
				super.onSuccess(baseEntity, id);
				// Maps the numeric state to a message: 0 failed, 1 succeeded, 2 no such code, 3
				// the member's own code; anything else is reported through onError.
				if (baseEntity.getState().equals("0")) {
					baseEntity.setMessage("失败");
				} else if (baseEntity.getState().equals("1")) {
					baseEntity.setMessage("成功");
				} else if (baseEntity.getState().equals("2")) {
					baseEntity.setMessage("没有该邀请码");
				} else if (baseEntity.getState().equals("3")) {
					baseEntity.setMessage("不能输入自己的邀请码");
				} else {
					onError(null, "服务器数据异常", id);
				}
				Toast.makeText(getActivity(), baseEntity.getMessage(), Toast.LENGTH_SHORT).show();

				// Re-queries writecode after every reply, so a bind with state 1 can switch the
				// page to the bound layout without a manual refresh.
				loadData();
			}
		});
	}
}
