/*
 * Shows a mixed list of devices and air-conditioner commands in a RecyclerView. Callers append
 * entries one by one with addItem, which wraps each in a DeviceItem whose view type is fixed at
 * insertion. getItemViewType hands that type to onCreateViewHolder, which builds the matching
 * holder. onBindViewHolder then dispatches on the holder's class to that holder's static bind.
 * Every holder gets the same DeviceListener.
 */
package com.drabevan.hc.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.drabevan.hc.common.DeviceConfig;
import com.drabevan.hc.entities.Air;
import com.drabevan.hc.entities.DEVICE;
import com.drabevan.hc.view.adapter.holder.AirViewHolder;
import com.drabevan.hc.view.adapter.holder.AllOnOffViewHolder;
import com.drabevan.hc.view.adapter.holder.BlindHorizontalViewHolder;
import com.drabevan.hc.view.adapter.holder.BlindVerticalViewHolder;
import com.drabevan.hc.view.adapter.holder.DeviceItem;
import com.drabevan.hc.view.adapter.holder.DimmerViewHolder;
import com.drabevan.hc.view.adapter.holder.FanViewHolder;
import com.drabevan.hc.view.adapter.holder.OnOffViewHolder;
import com.drabevan.hc.view.adapter.holder.RGBViewHolder;

import java.util.ArrayList;

/**
 * Device rows of a room, a scene or an air conditioner. Each DEVICE TYPE (an icon id of
 * DeviceConfig) maps to one DeviceItem view type and so to one holder.
 */
public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The holders' bind methods fire these callbacks. Item callbacks carry the bound DEVICE or Air
     * as an Object, while the four turn-on/off callbacks carry nothing, so the listener must know
     * which room or air conditioner it serves.
     */
    public interface DeviceListener {
        void onLightClicked(Object object);

        void onDownClicked(Object object);

        void onUpClicked(Object object);

        void onLeftClicked(Object object);

        void oRightClicked(Object object);

        void onDimmerSeekbarChanged(int deviceId, int level);

        void onFanSeekbarChanged(int deviceId, int level);

        void onTickChanged(Object object, boolean isChecked);

        void onRGBSelected(Object object);

        void onTurnOnClicked();

        void onTurnOffClicked();

        void onTurnOnLongClicked();

        void onTurnOffLongClicked();

        void onLightLongClicked(Object object);

        void onDimmerLongClicked(Object object);

        void onFanLongClicked(Object object);

        void onBlindHoLongClicked(Object object);

        void onBlindVeLongClicked(Object object);

        void onRGBLongClicked(Object object);

        void onAirCmdClicked(Object object);

        void onAirCmdLongClicked(Object object);
    }

    private Context mContext;
    private DeviceListener mListener;
    /**
     * Passed to each holder's create except AirViewHolder and AllOnOffViewHolder. In the room tab,
     * OnOffViewHolder and RGBViewHolder hide their tick box, and RGBViewHolder shows its hue bar
     * instead.
     */
    private boolean isRoomTab;
    /**
     * Owned by the adapter and grown only through addItem; positions here are the RecyclerView
     * positions.
     */
    private ArrayList<DeviceItem> mItems = new ArrayList<>();

    public DeviceAdapter(Context context, DeviceListener listener, boolean isRoomTab) {
        mContext = context;
        mListener = listener;
        this.isRoomTab = isRoomTab;
    }

    public void addItem(DEVICE device) {
        // The view type is decided once, from TYPE, when the device is added. The insert is
        // announced at the new last index, e.g. index 4 when the list grows to five.
        mItems.add(new DeviceItem<>(device, getViewTypeOf(device.getTYPE())));
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Air 999 is the on/off row that AirFragment puts first; every other Air is a learned command.
     */
    public void addItem(Air air) {
        // AIR_TYPE rows are later built as AirViewHolder, and the on/off row as
        // AllOnOffViewHolder.
        mItems.add(new DeviceItem<>(air, air.getId() == DeviceItem.BTN_ON_OFF_TYPE
                ? DeviceItem.BTN_ON_OFF_TYPE : DeviceItem.AIR_TYPE));
        notifyItemInserted(mItems.size() - 1);
    }

    /**
     * 61 dimmer, 62 fan, 81 horizontal blind, 82 vertical blind, 101..110 RGB, 41..43 socket,
     * air and water heater switches, 999 the room's all on/off row, anything else a light.
     */
    private static int getViewTypeOf(int deviceType) {
        // BTN_ON_OFF_TYPE serves both as a device TYPE and as a view type. Example: TYPE 105 falls
        // to default and lies inside 101..110, so it gets RGB_TYPE; TYPE 100 gets LIGHT_TYPE.
        switch (deviceType) {
            case DeviceConfig.ICON_DIMMER:
                return DeviceItem.DYMMER_TYPE;
            case DeviceConfig.ICON_QUAT:
                return DeviceItem.FAN_TYPE;
            case DeviceConfig.ICON_REMNGANG:
                return DeviceItem.BLIND_HORIZONTAL_TYPE;
            case DeviceConfig.ICON_REMDUNG:
                return DeviceItem.BLIND_VERTICAL_TYPE;
            case DeviceConfig.ICON_SOCKET:
            case DeviceConfig.ICON_DIEUHOA:
            case DeviceConfig.ICON_NONGLANH:
                return DeviceItem.SOCKET_TYPE;
            case DeviceItem.BTN_ON_OFF_TYPE:
                return DeviceItem.BTN_ON_OFF_TYPE;
            default:
                return deviceType >= 101 && deviceType <= 110 ? DeviceItem.RGB_TYPE : DeviceItem.LIGHT_TYPE;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type stored by addItem, so RecyclerView only recycles holders between rows
        // of the same kind.
        return mItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type except AIR_TYPE and BTN_ON_OFF_TYPE builds a holder that receives
        // isRoomTab; an unknown type gets the on/off tile.
        switch (viewType) {
            case DeviceItem.DYMMER_TYPE:
                return DimmerViewHolder.create(mContext, parent, isRoomTab);
            case DeviceItem.FAN_TYPE:
                return FanViewHolder.create(mContext, parent, isRoomTab);
            case DeviceItem.BLIND_HORIZONTAL_TYPE:
                return BlindHorizontalViewHolder.create(mContext, parent, isRoomTab);
            case DeviceItem.BLIND_VERTICAL_TYPE:
                return BlindVerticalViewHolder.create(mContext, parent, isRoomTab);
            case DeviceItem.RGB_TYPE:
                return RGBViewHolder.create(mContext, parent, isRoomTab);
            case DeviceItem.AIR_TYPE:
                return AirViewHolder.create(mContext, parent);
            case DeviceItem.BTN_ON_OFF_TYPE:
                return AllOnOffViewHolder.create(mContext, parent);
            default:
                return OnOffViewHolder.create(mContext, parent, isRoomTab);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, so the cast of object must match what addItem stored:
        // DEVICE for device holders and Air for AirViewHolder. AllOnOffViewHolder ignores the
        // object.
        Object object = mItems.get(position).object;
        if (holder instanceof DimmerViewHolder) {
            DimmerViewHolder.bind((DimmerViewHolder) holder, (DEVICE) object, mListener);
        } else if (holder instanceof FanViewHolder) {
            FanViewHolder.bind((FanViewHolder) holder, (DEVICE) object, mListener);
        } else if (holder instanceof BlindHorizontalViewHolder) {
            BlindHorizontalViewHolder.bind(mContext, (BlindHorizontalViewHolder) holder, (DEVICE) object, mListener);
        } else if (holder instanceof BlindVerticalViewHolder) {
            BlindVerticalViewHolder.bind(mContext, (BlindVerticalViewHolder) holder, (DEVICE) object, mListener);
        } else if (holder instanceof RGBViewHolder) {
            RGBViewHolder.bind((RGBViewHolder) holder, (DEVICE) object, mListener);
        } else if (holder instanceof AirViewHolder) {
            AirViewHolder.bind(mContext, (AirViewHolder) holder, (Air) object, mListener);
        } else if (holder instanceof AllOnOffViewHolder) {
            AllOnOffViewHolder.bind((AllOnOffViewHolder) holder, mListener);
        } else {
            OnOffViewHolder.bind(mContext, (OnOffViewHolder) holder, (DEVICE) object, mListener);
        }
    }
}
