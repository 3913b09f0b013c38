/*
 * Shows a two-column picker in which choosing a row in the parent list fills the child list, and
 * both choices are reported to an ItemChooseListener. Subclasses supply each row's text, the
 * children of a parent and the index of a parent. setParentValue must run before setParentChoose,
 * because it creates the parent adapter. Choosing a parent, by a tap or by setParentChoose, goes
 * through ParentValueAdapter.setPosition, which moves the highlight, calls parentChoose and gives
 * getList's result to the child adapter.
 */
package com.elrara.call.patch.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.comm.utils.LogUtils;
import com.elrara.call.patch.R;

import java.util.List;

public abstract class BaseExpandView<T> extends RelativeLayout {
	/**
	 * Each constructor overwrites this with the runtime class name, and because the field is
	 * static it holds the class name of the most recently built instance.
	 */
	private static String TAG="BaseExpandView";
	ListView parent;
	ListView child;
	ValueAdapter mAdapter_child;
	ParentValueAdapter mAdapter;
	private ItemChooseListener mItemChooseListener;
	public BaseExpandView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TAG = getClass().getName();
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.expand_view, this);
		parent = (ListView) findViewById(R.id.parent);
		parent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAdapter_child=new ValueAdapter();
		child = (ListView) findViewById(R.id.child);
		// A tap on a child row reports the child adapter's item at that position through
		// childChoose, and nothing happens when no listener is set.
		child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				LogUtils.debug(TAG, "[onItemClick]");
				if(mItemChooseListener!=null){
					mItemChooseListener.childChoose(mAdapter_child.getItem(position));
				}
			}
		});
		child.setAdapter(mAdapter_child);
	}

	public BaseExpandView(Context context) {
		this(context, null);
	}

	public BaseExpandView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * A fresh adapter puts the highlight back on index 0, and the child list keeps its old
	 * contents until a parent is chosen.
	 */
	public void setParentValue(List<T> listObjs){
		mAdapter=new ParentValueAdapter(listObjs);
		parent.setAdapter(mAdapter);
	}
	
	
	public void setItemChooseListener(ItemChooseListener listener){
		this.mItemChooseListener=listener;
	}
	
	/**
	 * This delegates to the adapter built by setParentValue, so it needs that call first.
	 */
	public void setParentChoose(T t){
		mAdapter.setParentChoose(t);
	}
	
	public interface ItemChooseListener{
		void parentChoose(Object o);
		void childChoose(Object o);
	}
	
	public abstract String getValue(T t);
	public abstract List<T> getList(T t);
	/**
	 * Returns the index of t within values, which setParentChoose passes straight to setPosition.
	 */
	public abstract int getPosition(List<T> values,T t);
	class ParentValueAdapter extends ValueAdapter{
		/**
		 * The highlighted row starts at 0, so the first row is painted white before any choice is
		 * made.
		 */
		private int position=0;
		public ParentValueAdapter(List<T> values) {
			super(values);
		}
		
		public void setPosition(final int position){
			this.position=position;
			// With no parents, the position is stored but no callback fires and the child list
			// stays unchanged.
			if(values==null||values.size()==0){
				return;
			}
			this.notifyDataSetChanged();
			if(mItemChooseListener!=null){
				mItemChooseListener.parentChoose(values.get(position));
			}
			mAdapter_child.setValues(getList(values.get(position)));
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup viewGroup) {
			convertView=super.getView(position, convertView, viewGroup);
			((TextView)convertView).setGravity(Gravity.CENTER);
			((TextView)convertView).setPadding(0, AndroidUtils.dip2px(getContext(), 20),0, AndroidUtils.dip2px(getContext(), 20));
			((TextView)convertView).setBackgroundColor(Color.parseColor("#F9F9F9"));
			// The chosen row is white and the others are light grey, so the notifyDataSetChanged
			// in setPosition is what moves the highlight.
			if(this.position==position){
				((TextView)convertView).setBackgroundColor(Color.parseColor("#ffffff"));
			}
			((TextView)convertView).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					setPosition(position);
				}
			});
			return convertView;
		}
		
		@Override
		public boolean isChild() {
			return false;
		}
		
		public void setParentChoose(T t) {
			int position=getPosition(values,t);
			setPosition(position);
		}
	}
	
	/**
	 * Shows each item of values as a TextView whose text comes from getValue, and a null list
	 * counts as empty.
	 */
	class ValueAdapter extends BaseAdapter{
		protected List<T> values;
		
		public ValueAdapter(){
			
		}
		public ValueAdapter(List<T> values){
			super();
			this.values=values;
		}
		
		public void setValues(List<T> values){
			this.values=values;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return values==null?0:values.size();
		}

		@Override
		public Object getItem(int position) {
			return values.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// A TextView is built only when none is recycled, while its text and click handler are
			// set on every bind.
			if(convertView==null){
				convertView=new TextView(getContext());
				((TextView)convertView).setTextColor(Color.parseColor("#8B8B8B"));
				((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
				((TextView)convertView).setPadding(0, AndroidUtils.dip2px(getContext(), 20),0, AndroidUtils.dip2px(getContext(), 20));
			}
			((TextView)convertView).setText(getValue(values.get(position)));
			// Only child rows report childChoose here, because the parent subclass returns false
			// and attaches its own handler.
			if(isChild()){
				((TextView)convertView).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View listView) {
						if(mItemChooseListener!=null){
							mItemChooseListener.childChoose(getItem(position));
						}
					}
				});
			}
			return convertView;
		}
		
		public boolean isChild(){
			return true;
		}
	}

}
