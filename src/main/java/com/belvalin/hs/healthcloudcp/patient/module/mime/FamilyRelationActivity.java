/*
 * Shows a grid of family relation names for choosing a relation when adding a family member. Each
 * name becomes a FamilyRelation whose relation code is its index in relationNames. Two divider
 * items are then inserted to split the grid into groups, and each divider spans a whole row.
 * Tapping a non-divider item opens AddBabyActivity with that code and closes this screen.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.FamilyRelation;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine.AddBabyActivity;

import java.util.ArrayList;
import java.util.List;

public class FamilyRelationActivity extends BaseActivity implements BaseRecyclerView.OnItemClickListener {
    private BaseRecyclerView relationList;
    private List<FamilyRelation> relations;
    /**
     * The array index is the relation code sent onward. Reordering or inserting names changes the
     * code of every later entry.
     */
    private String[] relationNames = {"其他", "爸爸", "妈妈", "岳父", "岳母", "公公", "婆婆", "爷爷", "奶奶", "外公","外婆", "丈夫",
            "妻子", "儿子", "女儿", "女婿","儿媳妇", "哥哥", "姐姐", "弟弟", "妹妹", "叔叔", "婶婶", "姑姑", "姑父", "舅舅",
            "舅妈", "侄子", "侄女", "外甥", "外甥女", "孙子", "孙女", "外孙", "外孙女"};
    private boolean fromPage;

    @Override
    protected void initViews() {
        titleBar.setTitle("添加");
        setContentView(R.layout.activity_family_role);
        relationList = (BaseRecyclerView) findViewById(R.id.role_lists);
        relationList.setOnItemClickListener(this);
    }

    private void setupRelationGrid() {
        // Divider items between relation groups take the whole row
        if(relations.size() > 9) {
            relations.add(9, new FamilyRelation(true));
        }
        if(relations.size() > 22) {
            relations.add(22, new FamilyRelation(true));
        }
        relationList.setAdapter(new FamilyRoleAdapter(this, relations));
        ((GridLayoutManager)relationList.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A divider takes 3 spans and any other item takes 1.
                if(relations.get(position).isDivider) {
                    return 3;
                }
                return 1;
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Only the presence of key_from is recorded; its value is ignored.
            fromPage = bundle.containsKey("key_from");
        }
        relations = new ArrayList<>();
        for(int i=0; i<relationNames.length; i++) {
            FamilyRelation relation = new FamilyRelation();
            // relation keeps the array index even after dividers shift positions, so the code sent
            // on a tap does not depend on grid position.
            relation.relation = i;
            relation.relation_name = relationNames[i];
            relations.add(relation);
        }

        setupRelationGrid();
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // Dividers ignore taps.
        if(relations.get(position).isDivider) {
            return;
        }
        startActivity(new Intent(this, AddBabyActivity.class).putExtra("extra_relation", String.valueOf(relations.get(position).relation)));
        finish();
    }
}
