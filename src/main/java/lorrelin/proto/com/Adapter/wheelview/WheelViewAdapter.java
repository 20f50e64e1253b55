/*
 * Defines what a wheel-style picker needs from its data source: the item count, a view per index,
 * a placeholder view, and registration of observers told about data changes.
 */
package lorrelin.proto.com.Adapter.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    // 返回item的个数
    int getItemsCount();

    // 返回一个View为item
    View getItem(int index, View convertView, ViewGroup parent);

    // 返回一个空View为item
    View getEmptyItem(View convertView, ViewGroup parent);

    // 注册一个observer当data changes,可以用来回调
    void registerDataSetObserver(DataSetObserver observer);

    // 注销当前的observer
    void unregisterDataSetObserver(DataSetObserver observer);
}
