/*
 * Binds one OrganizationUser into MePositionAdapter under Robolectric and checks the row text. The
 * department path and the position name are joined with an underscore, so "Sales/East" and
 * "Manager" show as "Sales/East_Manager".
 */
package com.drarezo.me.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.branoro.ccs.R;
import com.branoro.model.OrganizationUser;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MePositionAdapterTest {

    @Test
    public void rowShowsDepartmentPathAndPosition() {
        // Built through Gson so the JSON fields departmentPathName and positionname fill the
        // model.
        OrganizationUser user = new Gson().fromJson("{\"departmentPathName\":\"Sales/East\",\"positionname\":\"Manager\"}", OrganizationUser.class);
        MePositionAdapter adapter = new MePositionAdapter(Collections.singletonList(user));
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));

        // The holder is created and bound by hand rather than through a layout pass. The parent
        // has a layout manager, as a real RecyclerView row would.
        BaseViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);

        assertEquals(1, adapter.getItemCount());
        assertEquals("Sales/East_Manager", ((TextView) holder.itemView.findViewById(R.id.my_info_position)).getText().toString());
    }
}
