/*
 * Fills a SkinManageActivity.SkinHolder from one grid cell: the skin picture, the check mark and
 * the name text. The holder's constructor passes the cell as source, so each lookup searches only
 * that cell. reset nulls the three fields.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.loopeer.android.apps.lreader.R;

public class SkinManageActivity$SkinHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SkinManageActivity.SkinHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_skin, "field 'mSkinImage'");
    target.mSkinImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.image_skin_checked, "field 'mCheckedImage'");
    target.mCheckedImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_skin, "field 'mSkinText'");
    target.mSkinText = (TextView) view;
  }

  public static void reset(SkinManageActivity.SkinHolder target) {
    target.mSkinImage = null;
    target.mCheckedImage = null;
    target.mSkinText = null;
  }
}
