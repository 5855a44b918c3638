/*
 * Feeds a list whose first row shows a total and whose other rows show one invitation-code record
 * each, with a time and a count. Rows come from the wrapped UserCodeListEntity: position 0 is the
 * header and position n reads record n-1, so getCount, getItemViewType and getView must agree on
 * that one-row shift. Each row type keeps its own view holder in the row's tag, so recycled rows
 * skip the view lookups.
 */
package com.zallabex.phone.User.lnvitationCode.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallabex.phone.R;
import com.zallabex.phone.User.lnvitationCode.Entity.UserCodeListEntity;

public class ListCodeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the caller; setData only swaps this reference and sends no change notification
     * from here.
     */
    private UserCodeListEntity data;

    private int COUNT_VIEW = 0;
    private int ITEM_VIEW = 1;

    public ListCodeAdapter(Context context, UserCodeListEntity data) {
        this.context = context;
        this.data = data;
    }

    public UserCodeListEntity getData() {
        return data;
    }

    public void setData(UserCodeListEntity data) {
        this.data = data;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(position==0)
            return COUNT_VIEW;
        else
            return ITEM_VIEW;
    }

    @Override
    public int getCount() {
        return data.getData().size()+1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ItemViewHolder itemViewHolder = null;
        CountViewHolder countViewHolder = null;
        if(convertView==null){
            if(type== COUNT_VIEW){
                countViewHolder = new CountViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listcode_listview_count_itemview, null);
                countViewHolder.count_text = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(countViewHolder);
            }else{
                itemViewHolder = new ItemViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listcode_listview_item_itemview, null);
                itemViewHolder.count_text = (TextView) convertView.findViewById(R.id.count_text);
                itemViewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
                convertView.setTag(itemViewHolder);
            }
        }else{
            if(type==COUNT_VIEW){
                countViewHolder = (CountViewHolder) convertView.getTag();
            }else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }
        }

        if(type==COUNT_VIEW){
            countViewHolder.count_text.setText(data.getTotal());
        }else{
            // the first row is the count header, so items are shifted by one
            UserCodeListEntity.UserCodeListDataEntity entity = data.getData().get(position-1);
            itemViewHolder.time_text.setText(entity.getTime());
            itemViewHolder.count_text.setText(entity.getCount());
        }
        return convertView;
    }

    class ItemViewHolder{
        private TextView time_text;
        private TextView count_text;
    }

    class CountViewHolder{
        private TextView count_text;
    }
}
