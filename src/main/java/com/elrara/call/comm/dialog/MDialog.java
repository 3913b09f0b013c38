/*
 * Builds a themed custom dialog from the mydialog layout. The Builder collects a title, a message,
 * colors, backgrounds, up to three buttons with listeners, and either a list of item strings or a
 * custom content view. create() inflates the layout, applies each option that was set, hides every
 * section left unset, and wires click handlers that pass the dialog back to the caller's listener.
 * The values -1 and Integer.MAX_VALUE mark a resource or a color as unset.
 */
package com.elrara.call.comm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrara.call.ui.R;

public class MDialog extends Dialog {
    /**
     * create() uses this constructor with R.style.Dialog.
     */
    public MDialog(Context context, int theme) {
		super(context, theme);
	}
/**
 * Uses the platform default dialog theme.
 */
public MDialog(Context context) {
	super(context);
}
	/**
	 * Each setter stores one option and returns the builder for chaining. Calling a setter again
	 * overwrites the earlier value, and nothing is applied until create().
	 */
	public static class  Builder{
    	private Context context;
    	private String title;
    	private String message;
    	/**
    	 * The value -1 means no resource was set; create() checks each of these fields against -1
    	 * before calling setBackgroundResource.
    	 */
    	private int titlebackgroundId=-1;
    	/**
    	 * The unset marker is Integer.MAX_VALUE rather than -1, because -1 is a valid ARGB color
    	 * (0xFFFFFFFF, opaque white) that a caller may pass.
    	 */
    	private int titleTextColor=Integer.MAX_VALUE;
    	private int buttonTextColor=Integer.MAX_VALUE;
    	private int buttonbackgroundId=-1;
    	private int buttonId=-1;
    	private String positiveButtonText;
    	private String negativeButtonText;
    	private String neutralButtonText;
    	private View contentView;
    	private int imageId = -1;
    	/**
    	 * Padding for the custom content view. It defaults to 0 and is used only when no items are
    	 * set.
    	 */
    	private int left;
    	private int top;
    	private int right;
    	private int bottom;
    	/**
    	 * When this array is non-empty it replaces the content area, and any view given to setView
    	 * is then ignored.
    	 */
    	String[] items = null;
    	OnClickListener positiveButtonClickListener,negativeButtonClickListener,neutralButtonClickListener,itemButtonListener;
    	/**
    	 * The context resolves resource text, inflates the layout and creates the item rows.
    	 */
    	public Builder(Context context){
            this.context = context;
        }
    	/**
    	 * The value goes straight to TextView.setTextColor, so it must be an ARGB color, not a
    	 * color resource id.
    	 */
    	public Builder setTitleTextColor(int itleTextColorId){
    		this.titleTextColor=itleTextColorId;
    		return this;
    	}

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        public Builder setButtonTextColor(int buttonTextColor) {
            this.buttonTextColor =  buttonTextColor;
            return this;
        }

        /**
         * The int overloads resolve a string resource through the context when the setter is
         * called, not at create() time.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }
        
        /**
         * The drawable resource is applied to the whole title bar layout.
         */
        public Builder setTitleBackground(int backgroundTitleId){
        	this.titlebackgroundId=backgroundTitleId;
        	return this;
        }
        public Builder setButtonBackground(int buttonbackgrounId){
        	this.buttonbackgroundId=buttonbackgrounId;
        	return this;
        }
        /**
         * The same background resource is applied to all three buttons.
         */
        public Builder setButtonTheme(int buttonTheme){
        	this.buttonId=buttonTheme;
        	return this;
        }
        

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setImageTitle(int id) {
        	imageId = id;
        	return this;
        }

        public Builder setView(View v) {
            contentView = v;
            return this;
        }
        
        /**
         * The padding is applied to the container that holds the view, not to the view itself.
         */
        public Builder setView(View v,int left,int top,int right,int bottom) {
            contentView = v;
            this.left = left;
            this.top =  top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }
        
        /**
         * The listener's second argument is the tapped item's index in the array, not a button
         * constant.
         */
        public Builder setItem(String[] items, OnClickListener listener) {
            this.items = items;
            itemButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = (String)context.getText(positiveButtonText);
            positiveButtonClickListener = listener ;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int neutralButtonText, OnClickListener listener) {
            this.neutralButtonText = (String)context.getText(neutralButtonText);
            neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText, OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String)context.getText(negativeButtonText);
            negativeButtonClickListener = listener ;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            negativeButtonClickListener = listener;
            return this;
        }
        
        /**
         * Builds the dialog without showing it; the caller must call show() on the result.
         */
        public MDialog create(){
        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        	
        	final MDialog Mydialog = new MDialog(context, R.style.Dialog);
            // The layout is inflated with a null root, so its root layout params from XML are not
            // used. The params passed to addContentView below give it full width and wrapped
            // height.
            final View layout1 = inflater.inflate(R.layout.mydialog, null);
           
            if (titleTextColor!=Integer.MAX_VALUE)
            {
        	 ((TextView)layout1.findViewById(R.id.title)).setTextColor(titleTextColor);
            }
            // The color is set on all three buttons, including ones hidden later for having no
            // text.
            if (buttonTextColor!=Integer.MAX_VALUE)
            {
            ((Button)layout1.findViewById(R.id.positiveButton)).setTextColor(buttonTextColor);
            ((Button)layout1.findViewById(R.id.negativeButton)).setTextColor(buttonTextColor);

            ((Button)layout1.findViewById(R.id.neutralButton)).setTextColor(buttonTextColor);
            }

            if (buttonId!=-1)
            {
            ((Button)layout1.findViewById(R.id.positiveButton)).setBackgroundResource(buttonId);
            ((Button)layout1.findViewById(R.id.negativeButton)).setBackgroundResource(buttonId);
            ((Button)layout1.findViewById(R.id.neutralButton)).setBackgroundResource(buttonId);
            }
            
            if (titlebackgroundId!=-1)
            {
            	 ((LinearLayout)layout1.findViewById(R.id.mydiatitlelayout)).setBackgroundResource(titlebackgroundId);

            }
            
            if (buttonbackgroundId!=-1)
            {
            	 ((LinearLayout)layout1.findViewById(R.id.mydialogbuttonlayout)).setBackgroundResource(buttonbackgroundId);		
            }
            
            // Full width with wrapped height lets the dialog's height follow its title, message,
            // buttons and content.
            Mydialog.addContentView(layout1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Without a title, the whole title bar is hidden, so any title background set earlier
            // is not visible.
            if(title != null) {
                ((TextView)layout1.findViewById(R.id.title)).setText(title);
            }else {
            	((LinearLayout)layout1.findViewById(R.id.mydiatitlelayout)).setVisibility(View.GONE);
            }
            if(positiveButtonText != null) {
                ((Button)layout1.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                // A button with text but no listener is still shown but does nothing when clicked.
                // Nothing here calls dismiss, so closing the dialog is up to each listener through
                // the dialog it receives.
                if(positiveButtonClickListener != null) {
                    ((Button)layout1.findViewById(R.id.positiveButton)).setOnClickListener(new android.view.View.OnClickListener() {

                        public void onClick(View v) {
                        	// BUTTON1, BUTTON2 and BUTTON3 are the platform's older names for
                        	// BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL, so a listener
                        	// can switch on either set.
                        	positiveButtonClickListener.onClick(Mydialog, DialogInterface.BUTTON1);
                        }
                    });
                }
            }else {
                layout1.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            
            if(neutralButtonText != null) {
                ((Button)layout1.findViewById(R.id.neutralButton)).setText(neutralButtonText);
                if(neutralButtonClickListener != null) {
                    ((Button)layout1.findViewById(R.id.neutralButton)).setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                        	neutralButtonClickListener.onClick(Mydialog, DialogInterface.BUTTON3);
                        }
                    });
                }
            }else {
                layout1.findViewById(R.id.neutralButton).setVisibility(View.GONE);
            }
            
            if(negativeButtonText != null) {
                ((Button)layout1.findViewById(R.id.negativeButton)).setText(negativeButtonText);
                if(negativeButtonClickListener != null) {
                    ((Button)layout1.findViewById(R.id.negativeButton)).setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                        	negativeButtonClickListener.onClick(Mydialog, DialogInterface.BUTTON2);
                        }
                    });
                }
                
            }else {
                layout1.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            
            // With no button text at all, the whole button bar is hidden so no empty strip is
            // left.
            if(negativeButtonText == null && neutralButtonText == null && positiveButtonText == null)
            {
            	((LinearLayout)layout1.findViewById(R.id.mydialogbuttonlayout)).setVisibility
            	(View.GONE);
            			
            }
            
            if(message != null) {
            	((TextView)layout1.findViewById(R.id.message)).setText(message);
            }else {
            	((TextView)layout1.findViewById(R.id.message)).setVisibility(View.GONE);
            }
            
            // Items take priority over a custom view. If items are set, the content layout is
            // cleared and rebuilt as rows. Otherwise a non-null content view is placed in content1
            // with the stored padding, and content is hidden.
            if(null != items && items.length > 0) {
            	LinearLayout selflayout = (LinearLayout)layout1.findViewById(R.id.content);
            	selflayout.removeAllViews();

                for(int i = 0 ; i < items.length; i++) {
                	// The index is copied into a final local so each row's click handler reports
                	// its own position. For three items, tapping the last one passes 2; the
                	// separator views do not count.
                	final int pos = i;
                	
                	TextView text = new TextView(context);
                	// The rows have zero height and weight 1, so if the container is vertical they
                	// share its height equally.
                	text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                	text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                	text.setTextSize(16);
                	text.setTextColor(0xFF000000);
                	text.setBackgroundColor(0xFFFFFFFF);
                	// The padding is 30 raw pixels, not dp, so the visible indent changes with
                	// screen density.
                	text.setPadding(30, 0, 0, 0);
                	text.setText(items[i]);
                	selflayout.addView(text);
                	// A separator goes after every row except the last, so three items give two
                	// separators and five child views.
                	if(i != items.length  - 1) {
                		// one-pixel separator between items
                		TextView textline = new TextView(context);
                		// Each separator is a full-width view one pixel high, colored with
                		// board_clor.
                		textline.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
               		 	textline.setBackgroundColor(context.getResources().getColor(R.color.board_clor));
                		selflayout.addView(textline);
                	}
                	
                	if(itemButtonListener != null) {
                		text.setOnClickListener(new android.view.View.OnClickListener() {
                    		public void onClick(View v) {
                    			itemButtonListener.onClick(Mydialog, pos);
                    		}
                		});
                	}
                }
            }else if(contentView != null) {
            	((LinearLayout)layout1.findViewById(R.id.content)).setVisibility(View.GONE);
                ((LinearLayout)layout1.findViewById(R.id.content1)).removeAllViews();
                ((LinearLayout)layout1.findViewById(R.id.content1)).setPadding(left, top, right, bottom);
                ((LinearLayout)layout1.findViewById(R.id.content1)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            }


            
            Mydialog.setContentView(layout1);
            
        
            // The dialog is returned unshown; its click handlers already hold a reference to it.
            return Mydialog;
        }

    }

}
