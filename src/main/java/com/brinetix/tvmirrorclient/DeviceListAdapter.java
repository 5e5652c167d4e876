/*
 * Shows a list of DeviceInfo entries as list-view rows, each with the device name, its address and
 * a fixed logo. getView inflates a row only when no recycled view is offered. It keeps the row's
 * child views in a ViewHolder stored as the view's tag, then fills both text fields from the entry
 * at that position.
 */
package com.brinetix.tvmirrorclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.mirror.DeviceInfo;
import common.ResourceLookup;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given, not copied, so getCount and getItem always read its
     * current contents.
     */
    public List<DeviceInfo> items;
    public LayoutInflater inflater;
    public Context context;

    public DeviceListAdapter(Context context, List<DeviceInfo> items){
        this.context = context;
        this.inflater = LayoutInflater.from(context);//inflater是用来导入布局的

        this.items = items;
    }

    @Override
    public int getCount() {
        //有几项item
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < items.size())//如果item的索引小于总的item数
            return items.get(position);//那么返回这个索引对应值
        return null;
    }

    @Override
    public long getItemId(int position) {
        //返回item的ID，position是索引值
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(TvMirrorResourceIds.LayoutResourceIds.tvc_device_item,null);//使用inflater将item布局导入到convertView.将该布局对象作为返回值返回

            //填充
            holder.nameText = (TextView) convertView.findViewById(TvMirrorResourceIds.ViewResourceIds.name_string_id);
            holder.ipText = (TextView) convertView.findViewById(TvMirrorResourceIds.ViewResourceIds.ip_string_id);
            holder.iconImage = (ImageView) convertView.findViewById(TvMirrorResourceIds.ViewResourceIds.icon_id);

            // The logo is set only when a new row is inflated, because recycled rows keep it. A
            // zero id is not a valid resource, so in that case the image view stays as the layout
            // defines it.
            int resId = ResourceLookup.getDrawableId("TVC_LOGO");
            if (resId != 0) {
                holder.iconImage.setImageResource(resId);
            }

            convertView.setTag(holder);//将holder作为tag存入convertView
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        //设置item的组成值
        holder.nameText.setText(((DeviceInfo)getItem(position)).deviceName);
        holder.ipText.setText(((DeviceInfo)getItem(position)).address);
        return convertView;
    }

    public final class DeviceTitleHolder {
        public TextView titleText;
    }

    public class ViewHolder {
        public ImageView iconImage;
        public TextView nameText;
        public TextView ipText;
    }

}
