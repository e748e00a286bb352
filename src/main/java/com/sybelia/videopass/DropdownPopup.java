/*
 * Opens a dropdown list of strings in a ListPopupWindow anchored to whichever view is clicked,
 * building a fresh popup on each click. Entries that start with "header:" show in a header layout
 * with that prefix removed and can't be chosen. Every other entry, once tapped, becomes the
 * selection, is passed to the SelectionListener, and closes the popup. selectedIndex lasts across
 * openings and is checked in the list each time it is shown. The popup field holds the open window
 * and is cleared whenever it is dismissed.
 */
package com.sybelia.videopass;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class DropdownPopup implements View.OnClickListener {
    
    private final ArrayList<String> options;
    private final SelectionListener listener;
    /**
     * A value of -1 leaves the popup's default width in place; any other value is passed to
     * setWidth.
     */
    private final int fixedWidth;
    
    /**
     * Index into options, 0 by default; onClick marks it checked and each accepted row click
     * overwrites it.
     */
    private int selectedIndex;
    
    /**
     * Non-null only while a popup is open; the item-click and dismiss listeners both reset it to
     * null.
     */
    private ListPopupWindow popup;

    public interface SelectionListener {
        void onOptionSelected(int index, String option);
    }

    public DropdownPopup(ArrayList<String> options, SelectionListener listener, int fixedWidth) {
        this.options = options;
        this.listener = listener;
        this.fixedWidth = fixedWidth;
        selectedIndex = 0;
    }
    
    /**
     * Starts at 0 and scans the whole list, so if the string appears twice the last match wins. If
     * there is no match, or selected is null, the index stays 0.
     */
    public DropdownPopup(ArrayList<String> options, SelectionListener listener, String selected, int fixedWidth) {
        this.options = options;
        this.listener = listener;
        this.fixedWidth = fixedWidth;
        selectedIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals(selected)) {
                selectedIndex = i;
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        // Each click builds a new window and replaces any earlier reference in popup.
        popup = new ListPopupWindow(view.getContext());
        popup.setAnchorView(view);
        if (fixedWidth != -1) {
            popup.setWidth(fixedWidth);
        }
        popup.setAdapter(new DropdownOptionsAdapter());
        popup.setOnItemClickListener(new PopupItemClickListener());
        popup.setOnDismissListener(new PopupDismissListener());
        popup.show();
        // ListPopupWindow only has a list view after show(), so choice mode and the checked row
        // are set after the call above.
        ListView list = popup.getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(selectedIndex, true);
    }
    
    private class PopupItemClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Any row but a header becomes the selection, and the listener gets its raw string.
            if (options.get(pos).startsWith("header:")) {
                return;
            }
            // The raw option string goes to the listener, and the selection is stored before the
            // popup closes so the next opening checks this row.
            selectedIndex = pos;
            if (listener != null) {
                listener.onOptionSelected(pos, options.get(pos));
            }
            // The null check covers a click that arrives after the dismiss listener has already
            // cleared the field.
            if (popup != null) {
                popup.dismiss();
                popup = null;
            }
        }
    }
    
    private class PopupDismissListener implements PopupWindow.OnDismissListener {
        
        @Override
        public void onDismiss() {
            popup = null;
        }
    }
    
    private class DropdownOptionsAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int pos) {
            return options.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }
        
        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled header and option rows apart, so getView can reuse
            // target without checking its layout.
            return 2;
        }
        
        @Override
        public int getItemViewType(int pos) {
            if (options.get(pos).startsWith("header:")) {
                return 0;
            } else {
                return 1;
            }
        }
        
        @Override
        public View getView(int pos, View target, ViewGroup parent) {
            View ret = null;
            
            int viewType = getItemViewType(pos);
            
            if (target == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (viewType == 0) {
                    ret = inflater.inflate(R.layout.list_item_filter_header, parent, false);
                } else {
                    ret = inflater.inflate(R.layout.list_item_filter_option, parent, false);
                }
            } else {
                ret = target;
            }
            
            // Both layouts must have a TextView as their root view, or this cast throws.
            TextView option = (TextView) ret;
            
            if (viewType == 0) {
                // Drops the seven characters of "header:", so "header:Year" shows as "Year".
                option.setText(((String) getItem(pos)).substring(7));
            } else {
                option.setText((String) getItem(pos));
            }
            
            return ret;
        }
    }
}
