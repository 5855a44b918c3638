package com.zallabex.phone.SDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.zallabex.phone.Base.BaseView;
import com.zallabex.phone.R;

/**
 * Share sheet declared in a screen's layout (id share_view), hidden until Show(). The caller sets
 * the four fields just before Show(); they are read when a target is picked. Tapping outside the
 * panel or the cancel button hides it.
 */
public class ShareView extends BaseView implements View.OnClickListener {
	public String sharetitle;
	// May be null.
	public Bitmap sharethumbimage;
	public String sharedescription;
	public String shareurl;

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVisibility(View.GONE);
		this.setOnClickListener(this);
		findViewById(R.id.share_panel).setOnClickListener(this);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_pengyouquan).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	public void Show() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.share_panel) {
			return;
		}
		if (id == R.id.share_weixin) {
			ShareSdk.ShareWeiXin(sharetitle, sharedescription, shareurl, sharethumbimage, false);
		} else if (id == R.id.share_pengyouquan) {
			ShareSdk.ShareWeiXin(sharetitle, sharedescription, shareurl, sharethumbimage, true);
		} else if (id == R.id.share_qq) {
			ShareSdk.ShareQQ(sharetitle, sharedescription, shareurl);
		}
		this.setVisibility(View.GONE);
	}
}
