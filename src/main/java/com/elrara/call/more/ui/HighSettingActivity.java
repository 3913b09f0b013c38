/*
 * Screen of call settings. An auto toggle and a wait toggle are read from SettingPreference and
 * SettingPreference_ on creation and written back whenever they flip, while the layout's click
 * handlers open MDialog pop-ups. Each pop-up inflates its own layout, preselects one check box
 * from the stored value, keeps its boxes exclusive through row click listeners, and stores the
 * choice only when its confirm button is pressed. The field mDialog holds whichever pop-up was
 * created last, and the confirm handlers dismiss through it.
 */
package com.elrara.call.more.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elrara.call.comm.dialog.MDialog;
import com.elrara.call.comm.sharepreference.DomicallPreference;
import com.elrara.call.comm.sharepreference.SettingPreference;
import com.elrara.call.comm.ui.BaseActivity;
import com.elrara.call.more.logic.SettingPreference_;
import com.elrara.call.ui.R;

public class HighSettingActivity extends BaseActivity {

	/**
	 * Reassigned by each show method right before show(). The confirm listeners read it at click
	 * time, so the create-then-show order makes sure it already points at their own dialog when
	 * the user can press the button.
	 */
	private Dialog mDialog = null;

	private static final String TAG = HighSettingActivity.class
			.getSimpleName();
	/**
	 * Mirrors SettingPreference.isAuto. It is kept in sync both by its change listener and by
	 * dial(), which flips it from a surrounding row.
	 */
	private CheckBox mCheckbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_high_item);

		mCheckbox = (CheckBox) this.findViewById(R.id.checkbox);
		System.out.println("[isauto]" + SettingPreference.isAuto(this));
		if (SettingPreference.isAuto(this)) {
			mCheckbox.setChecked(true);
		} else {
			mCheckbox.setChecked(false);
		}

		// Every change is written straight to the preference, whether it comes from a tap on the
		// box or from dial() calling setChecked. So dial()'s own setAuto call writes the same
		// value a second time.
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean check) {
				SettingPreference.setAuto(HighSettingActivity.this, check);

			}
		});
		// The wait box has no listener, so its stored value changes only through call_wait.
		if(SettingPreference_.isWait(this)){
			((CheckBox)findViewById(R.id.call_wait)).setChecked(true);
		}else{
			((CheckBox)findViewById(R.id.call_wait)).setChecked(false);
		}
	}
	
/**
 * Click handler bound from the layout. It toggles the wait box and stores the new state in
 * SettingPreference_ itself, since nothing else reacts to that box changing.
 */
public void call_wait(View v){
	if(((CheckBox)this.findViewById(R.id.call_wait)).isChecked()){
		((CheckBox)this.findViewById(R.id.call_wait)).setChecked(false);
		SettingPreference_.setWait(this, false);
	}else{
		((CheckBox)this.findViewById(R.id.call_wait)).setChecked(true);
		SettingPreference_.setWait(this, true);
	}
}

	public void shownum(View v) {
		showShowDialSettingDialog();
	}

	public void voice(View v) {
		showVoiceDialog();
	}

	public void back(View v) {
		finish();
	}

	public void quehaosetting(View v) {
		showquhaoDialog();
	}

	public void dialsetting(View v) {
		showDialSettingDialog();
	}

	/**
	 * Stored codes map to boxes as 0 zn, 1 soft, 2 sphone, 3 nonet, 4 free. The point box has no
	 * code, is never checked here, and its row is made non-clickable.
	 */
	private void showDialSettingDialog() {
		final MDialog.Builder dialog = new MDialog.Builder(
				this);
		dialog.setTitle(this.getResources().getString(R.string.more_dial_setting));

		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialSetting = layoutInflater.inflate(R.layout.dial_seeting, null);
		LinearLayout soft = (LinearLayout) dialSetting.findViewById(R.id.soft_dial);
		LinearLayout phone = (LinearLayout) dialSetting.findViewById(R.id.sphone_dial);
		LinearLayout zn = (LinearLayout) dialSetting.findViewById(R.id.zn_dial);
		LinearLayout nonet = (LinearLayout) dialSetting
				.findViewById(R.id.nonet_dial);
		LinearLayout point = (LinearLayout) dialSetting
				.findViewById(R.id.point_dial);
		LinearLayout free = (LinearLayout) dialSetting.findViewById(R.id.free_dial);
		point.setClickable(false);

		Button bdefault = (Button) dialSetting.findViewById(R.id.sphone_default);

		final CheckBox soft_check = (CheckBox) dialSetting
				.findViewById(R.id.soft_dial_check);
		final CheckBox sphone_check = (CheckBox) dialSetting
				.findViewById(R.id.hide_dial_check);
		final CheckBox zn_check = (CheckBox) dialSetting.findViewById(R.id.zn_dial_check);
		final CheckBox nonet_check = (CheckBox) dialSetting
				.findViewById(R.id.nonet_dial_check);
		final CheckBox point_check = (CheckBox) dialSetting
				.findViewById(R.id.point_dial_check);
		final CheckBox free_check = (CheckBox) dialSetting
				.findViewById(R.id.free_dial_check);

		// With no invite value stored, the nonet row and its divider are hidden. A stored mode of
		// 3 still checks the hidden box.
		if (TextUtils.isEmpty(SettingPreference.getInvite(this))) {
			nonet.setVisibility(View.GONE);
			dialSetting.findViewById(R.id.nonet_dial_line)
					.setVisibility(View.GONE);
		}

		// A mode the user saved takes precedence, otherwise the server-provided one is shown. For
		// any value outside 0 to 4, no branch runs and every box keeps its layout default.
		int dialMode;
		if (DomicallPreference.isSetDialMode(this)) {
			dialMode = DomicallPreference.getDialMode(this);
		} else {
			dialMode = DomicallPreference.getDialMode_server(this);
		}
		if (dialMode == 0) {
			soft_check.setChecked(false);
			sphone_check.setChecked(false);
			zn_check.setChecked(true);
			nonet_check.setChecked(false);
			point_check.setChecked(false);
			free_check.setChecked(false);
		} else if (dialMode == 1) {
			soft_check.setChecked(true);
			sphone_check.setChecked(false);
			zn_check.setChecked(false);
			nonet_check.setChecked(false);
			point_check.setChecked(false);
			free_check.setChecked(false);
		} else if (dialMode == 2) {
			soft_check.setChecked(false);
			sphone_check.setChecked(true);
			zn_check.setChecked(false);
			nonet_check.setChecked(false);
			point_check.setChecked(false);
			free_check.setChecked(false);
		} else if (dialMode == 3) {
			soft_check.setChecked(false);
			sphone_check.setChecked(false);
			zn_check.setChecked(false);
			nonet_check.setChecked(true);
			point_check.setChecked(false);
			free_check.setChecked(false);
		} else if (dialMode == 4) {
			soft_check.setChecked(false);
			sphone_check.setChecked(false);
			zn_check.setChecked(false);
			nonet_check.setChecked(false);
			point_check.setChecked(false);
			free_check.setChecked(true);
		}

		// Each row listener checks its own box and clears the other five, so at most one box is
		// checked after any row tap.
		soft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				soft_check.setChecked(true);
				sphone_check.setChecked(false);
				zn_check.setChecked(false);
				nonet_check.setChecked(false);
				point_check.setChecked(false);
				free_check.setChecked(false);

			}
		});

		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soft_check.setChecked(false);
				sphone_check.setChecked(true);
				zn_check.setChecked(false);
				nonet_check.setChecked(false);
				point_check.setChecked(false);
				free_check.setChecked(false);
			}
		});

		zn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soft_check.setChecked(false);
				sphone_check.setChecked(false);
				zn_check.setChecked(true);
				nonet_check.setChecked(false);
				point_check.setChecked(false);
				free_check.setChecked(false);
			}
		});

		nonet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soft_check.setChecked(false);
				sphone_check.setChecked(false);
				zn_check.setChecked(false);
				nonet_check.setChecked(true);
				point_check.setChecked(false);
				free_check.setChecked(false);
			}
		});

		free.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soft_check.setChecked(false);
				sphone_check.setChecked(false);
				zn_check.setChecked(false);
				nonet_check.setChecked(false);
				point_check.setChecked(false);
				free_check.setChecked(true);
			}
		});

		// 仅在选择与当前模式不同时保存
		final int oldMode = dialMode;
		// Maps the checked box back to its code. For example, opened with mode 2 and soft picked,
		// setDialMode(1) is called, while picking sphone again writes nothing. If no box is
		// checked, code 0 is used.
		bdefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (soft_check.isChecked()) {
					if (oldMode != 1) {
						DomicallPreference.setDialMode(HighSettingActivity.this, 1);
					}
				} else if (sphone_check.isChecked()) {
					if (oldMode != 2) {
						DomicallPreference.setDialMode(HighSettingActivity.this, 2);
					}
				} else if (zn_check.isChecked()) {
					if (oldMode != 0) {
						DomicallPreference.setDialMode(HighSettingActivity.this, 0);
					}
				} else if (nonet_check.isChecked()) {
					if (oldMode != 3) {
						DomicallPreference.setDialMode(HighSettingActivity.this, 3);
					}
				} else if (free_check.isChecked()) {
					if (oldMode != 4) {
						DomicallPreference.setDialMode(HighSettingActivity.this, 4);
					}
				} else {
					if (oldMode != 0) {
						DomicallPreference.setDialMode(HighSettingActivity.this, 0);
					}
				}

				mDialog.dismiss();
			}
		});
		dialog.setView(dialSetting);
		mDialog = dialog.create();
		mDialog.show();

	}

	int choose = -1;

	/**
	 * Edits the area-code string stored under SettingPreference's quhao key, in a text field
	 * prefilled with the stored value.
	 */
	private void showquhaoDialog() {
		final MDialog.Builder dialog = new MDialog.Builder(
				this);
		dialog.setTitle("设置区号");

		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View nickenameview = layoutInflater.inflate(R.layout.more_quhao_seeting,
				null);
		final EditText mEditText = (EditText) nickenameview.findViewById(R.id.nickname);
		mEditText.setText(SettingPreference.getQuhao(this));
		// Skipped for an empty value. Otherwise the cursor goes to the end, using the same stored
		// length that setText just used.
		if (!TextUtils.isEmpty(SettingPreference.getQuhao(this))) {
			mEditText.setSelection((SettingPreference.getQuhao(this)).length());
		}
		dialog.setView(nickenameview);
		// The positive button carries the cancel label and only closes. The negative button
		// carries the ok label and is the one that saves the field's text, even when it is empty.
		dialog.setPositiveButton(this.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		dialog.setNegativeButton(this.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SettingPreference.setQuhao(HighSettingActivity.this,
								mEditText.getText().toString());
					}
				});
		mDialog = dialog.create();
		mDialog.show();

	}

	/**
	 * Row click handler for the auto setting. It flips mCheckbox and stores the new value, which
	 * the box's change listener also stores.
	 */
	public void dial(View v) {
		if (mCheckbox.isChecked()) {
			mCheckbox.setChecked(false);
			SettingPreference.setAuto(this, false);
		} else {
			mCheckbox.setChecked(true);
			SettingPreference.setAuto(this, true);
		}
		System.out.println("[dial setting]" + SettingPreference.isAuto(this));

	}

	/**
	 * Voice chooser. A stored 0 checks open and any other value checks close. The ok button saves
	 * 0 for open, 1 for close, and 0 if neither box is checked.
	 */
	private void showVoiceDialog() {
		final MDialog.Builder dialog = new MDialog.Builder(
				this);
		dialog.setTitle(this.getResources().getString(R.string.more_dial_voice));

		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialSetting = layoutInflater.inflate(R.layout.more_voice_seeting,
				null);
		LinearLayout open = (LinearLayout) dialSetting.findViewById(R.id.hide_dial);
		LinearLayout close = (LinearLayout) dialSetting.findViewById(R.id.show_dial);
		Button ok = (Button) dialSetting.findViewById(R.id.ok);

		final CheckBox open_check = (CheckBox) dialSetting
				.findViewById(R.id.hide_dial_check);
		final CheckBox close_check = (CheckBox) dialSetting
				.findViewById(R.id.show_dial_check);
		if (DomicallPreference.getOpenVoice(this) == 0) {
			open_check.setChecked(true);
			close_check.setChecked(false);
		} else {
			open_check.setChecked(false);
			close_check.setChecked(true);
		}

		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				open_check.setChecked(true);
				close_check.setChecked(false);

			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				open_check.setChecked(false);
				close_check.setChecked(true);

			}
		});

		// Nothing is written until ok is pressed, so closing the dialog any other way keeps the
		// stored value.
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (open_check.isChecked()) {
					DomicallPreference.setOpenVoice(HighSettingActivity.this, 0);
				} else if (close_check.isChecked()) {
					DomicallPreference.setOpenVoice(HighSettingActivity.this, 1);
				} else {
					DomicallPreference.setOpenVoice(HighSettingActivity.this, 0);
				}

				mDialog.dismiss();
			}
		});
		dialog.setView(dialSetting);
		mDialog = dialog.create();
		mDialog.show();

	}

	/**
	 * Number-display chooser. A stored 0 selects hide and any other value selects show. The ok
	 * button writes 1 for show, 0 for hide, and 1 when neither box is checked.
	 */
	private void showShowDialSettingDialog() {
		final MDialog.Builder dialog = new MDialog.Builder(
				this);
		dialog.setTitle(this.getResources().getString(R.string.more_show_setting));

		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialSetting = layoutInflater.inflate(
				R.layout.more_show_dial_seeting, null);
		LinearLayout hide = (LinearLayout) dialSetting.findViewById(R.id.hide_dial);
		LinearLayout show = (LinearLayout) dialSetting.findViewById(R.id.show_dial);
		Button ok = (Button) dialSetting.findViewById(R.id.ok);

		final CheckBox show_check = (CheckBox) dialSetting
				.findViewById(R.id.show_dial_check);
		final CheckBox hide_check = (CheckBox) dialSetting
				.findViewById(R.id.hide_dial_check);
		if (DomicallPreference.getShowNum(this) == 0) {
			show_check.setChecked(false);
			hide_check.setChecked(true);
		} else {
			show_check.setChecked(true);
			hide_check.setChecked(false);
		}

		hide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				show_check.setChecked(false);
				hide_check.setChecked(true);

			}
		});

		show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				show_check.setChecked(true);
				hide_check.setChecked(false);

			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (show_check.isChecked()) {
					DomicallPreference.setShowNum(HighSettingActivity.this, 1);
				} else if (hide_check.isChecked()) {
					DomicallPreference.setShowNum(HighSettingActivity.this, 0);
				} else {
					DomicallPreference.setShowNum(HighSettingActivity.this, 1);
				}

				mDialog.dismiss();
			}
		});
		dialog.setView(dialSetting);
		mDialog = dialog.create();
		mDialog.show();

	}

}
