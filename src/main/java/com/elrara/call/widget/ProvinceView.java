/*
 * A two-wheel picker: the left wheel lists provinces from a CountryAdapter, and the right wheel
 * lists the current province's cities. The listener fires when a scroll ends, not on every change.
 * A finished province scroll rebuilds the city wheel and reports the province and its first city.
 * A finished city scroll reports the selected city. setAdatpter must run before any scroll or
 * setChoose, because all of them read mCountryAdapter.
 */
package com.elrara.call.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.elrara.call.adapter.CountryAdapter;
import com.elrara.call.model.AddressModel;
import com.elrara.call.sdk_.R;

import java.util.List;

import wheel.widget.OnWheelChangedListener;
import wheel.widget.OnWheelScrollListener;
import wheel.widget.WheelView;
import wheel.widget.adapters.ObjectWheelAdapter;

public class ProvinceView extends LinearLayout implements OnWheelChangedListener,
        OnWheelScrollListener
{
    private CountryAdapter mCountryAdapter;
    /**
     * scrolling covers the province wheel and scrolling_ covers the city wheel. Each is set by its
     * own wheel's scroll callbacks.
     */
    private boolean scrolling = false;
    private boolean scrolling_ = false;
    private ProvinceChangeListener mProvinceChangeListener;

    private WheelView city;
    private WheelView country;

    public ProvinceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.province_layout, this);
        country = (WheelView) findViewById(R.id.country);
        city = (WheelView) findViewById(R.id.city);

        // The province wheel wraps around and shows eight rows. The city wheel also shows eight
        // rows but does not wrap.
        country.setCyclic(true);
        country.setInterpolator(new AnticipateOvershootInterpolator());
        country.setVisibleItems(8);
        country.addChangingListener(this);
        country.addScrollingListener(this);
        city.setVisibleItems(8);

        city.addChangingListener(new OnWheelChangedListener()
        {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
            }
        });

        city.addScrollingListener(new OnWheelScrollListener()
        {

            @Override
            public void onScrollingStarted(WheelView wheel)
            {
                scrolling_ = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel)
            {
                scrolling_ = false;

                // scrolling_ was just cleared, so in effect this waits only for the province wheel
                // to stop. The city is looked up from both wheels' current positions.
                if (mProvinceChangeListener != null && !scrolling_ && !scrolling)
                {
                    mProvinceChangeListener.onCityChange((AddressModel) ((AddressModel) mCountryAdapter.getList().get(country.getCurrentItem())).getLists().get(city.getCurrentItem()));
                }
            }
        });
    }

    public ProvinceView(Context context)
    {
        this(context, null);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    /**
     * Both names are matched against the entries' names. Unknown province changes nothing;
     * unknown city moves only the province wheel.
     */
    public void setChoose(String province, String city)
    {
        int index = indexOf(mCountryAdapter.getList(), province);

        if (index < 0 || index >= mCountryAdapter.getList().size())
        {
            return;
        }

        country.setCurrentItem(index);
        // This must come before the city lookup. It installs this province's cities and resets the
        // city wheel to the first one, which setCurrentItem below then overrides. No listener is
        // called directly here.
        updateCities(this.city, index);

        int city_index = indexOf(((AddressModel) mCountryAdapter.getList().get(index)).getLists(), city);

        if (city_index < 0 || city_index >= ((AddressModel) mCountryAdapter.getList().get(index)).getLists().size())
        {
            return;
        }

        this.city.setCurrentItem(city_index);

    }

    /**
     * Returns the index of the first entry whose name equals the given one, or -1 when none
     * matches.
     */
    private static int indexOf(List<AddressModel> list, String name)
    {
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getName().equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null adapter is ignored. Otherwise it selects the first province and reports it with its
     * first city, which requires every province to have at least one city.
     */
    public void setAdatpter(CountryAdapter mCountryAdapter)
    {
        if (mCountryAdapter != null)
        {
            this.mCountryAdapter = mCountryAdapter;
            country.setViewAdapter(mCountryAdapter);
            country.setCurrentItem(0);
            updateCities(city, country.getCurrentItem());

            if (mProvinceChangeListener != null)
            {
                mProvinceChangeListener.onProvinceChange((AddressModel) mCountryAdapter.getList().get(country.getCurrentItem()));
            }

            if (mProvinceChangeListener != null && !scrolling_ )
            {
                mProvinceChangeListener.onCityChange((AddressModel) ((AddressModel) mCountryAdapter.getList().get(country.getCurrentItem())).getLists().get(0));
            }
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel)
    {
        scrolling = true;
    }

    @Override
    public void onScrollingFinished(WheelView wheel)
    {
        scrolling = false;
        // The city wheel is rebuilt for the province it stopped on and reset to its first city, so
        // the reported city is entry 0. The city report is skipped while the city wheel is moving.
        updateCities(city, country.getCurrentItem());

        if (mProvinceChangeListener != null)
        {
            mProvinceChangeListener.onProvinceChange((AddressModel) mCountryAdapter.getList().get(country.getCurrentItem()));
        }

        if (mProvinceChangeListener != null && !scrolling_ )
        {
            mProvinceChangeListener.onCityChange((AddressModel) ((AddressModel) mCountryAdapter.getList().get(country.getCurrentItem())).getLists().get(0));
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {

    }

    /**
     * Builds a city adapter from the province's list with text size 18 and moves to its first row.
     * index must be a valid province position.
     */
    private void updateCities(WheelView city, int index)
    {
        ObjectWheelAdapter adapter = new ObjectWheelAdapter(getContext(), ((AddressModel) mCountryAdapter.getList().get(index)).getLists().toArray());
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }

    public void setProvinceChangeListener(ProvinceChangeListener mProvinceChangeListener)
    {
        this.mProvinceChangeListener = mProvinceChangeListener;
    }

    public interface ProvinceChangeListener
    {
        public void onProvinceChange(AddressModel province);

        public void onCityChange(AddressModel city);
    }
}
