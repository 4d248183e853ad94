/*
 * Side drawer content: shows the company and user names from GlobalContants.
 */
package net.ralvalix.connect.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.ralvalix.connect.R;
import net.ralvalix.connect.global.GlobalContants;

/**
 * 侧滑菜单内容：显示公司名和用户名
 */
public class LeftMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_menu, container, false);
        TextView company = (TextView) view.findViewById(R.id.left_menu_company);
        TextView user = (TextView) view.findViewById(R.id.left_menu_user);
        // The static values are read once, when the view is created; later changes appear only
        // when the fragment's view is created again.
        company.setText(GlobalContants.companyName);
        user.setText(GlobalContants.userName);
        return view;
    }
}
