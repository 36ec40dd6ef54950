/*
 * Reply to the school-list request: the common envelope plus the list of schools. Each school
 * entry implements SyncBySchoolDialog.ISchool, so it can be shown by name in the school picker.
 * Its SchoolId is later used to fetch that school's students.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import com.mirefen.sport.dialog.SyncBySchoolDialog;

import java.util.List;

public class ZhongJiaoKeHaoSchoolResponse extends ZhongJiaoKeHaoBaseResponse {

    public List<ZhongJiaoKeHaoSchoolData> Data;

    public class ZhongJiaoKeHaoSchoolData implements SyncBySchoolDialog.ISchool{
        public String running;
        public String RegionCode;
        public int RegionId;
        public String RegionName;
        public String SchoolCode;
        public String SchoolName;
        public int SchoolId;
        public String SchoolCategory;
        public String SchoolType;
        public String ParentSchoolId;
        public String ParentSchoolCode;
        public List<Section> Sections;

        @Override
        public String getSchoolName() {
            return SchoolName;
        }
    }

    public class Section{
        public int SectionId;
        public String Id;
        public String Name;
    }
}
