/*
 * Carries the result of a similar-group lookup and moves it between Android components as a
 * Parcelable. One part is a list of ids of identical groups; the other is a list of entries for
 * groups that only resemble the query. The outer object writes its id list and then its entry
 * list, each entry writes its own fields, and the readers must consume them in that exact order.
 */
package com.drarezo.im.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 相似群
 */
public class SimilarGroupResult implements Parcelable {

    public SimilarGroupResult() {
    }

    public List<String> same_group;//完全相同的群id

    public List<SimilarGroup> similar_group;//相似群信息

    /**
     * Returns true when either list holds at least one item. Null lists count as empty, so a
     * result with both lists null or empty reports false.
     */
    public boolean isSuccess(){
        int size1 = same_group == null ? 0 :same_group.size();
        int size2 = similar_group == null ? 0 :similar_group.size();
        return (size1 + size2) > 0;
    }

    public static class SimilarGroup implements Parcelable {

        public SimilarGroup() {
        }

        public String id;
        /**
         * Stays 0 when the no-argument constructor is used and nothing sets it.
         */
        private int count = 0;

        private List<String> excluded_list;

        private List<String> excluded_appkeys;

        private List<String> extra_list;

        private List<String> extra_appkeys;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<String> getExcluded_list() {
            return excluded_list;
        }

        public void setExcluded_list(List<String> excluded_list) {
            this.excluded_list = excluded_list;
        }

        public List<String> getExcluded_appkeys() {
            return excluded_appkeys;
        }

        public void setExcluded_appkeys(List<String> excluded_appkeys) {
            this.excluded_appkeys = excluded_appkeys;
        }

        public List<String> getExtra_list() {
            return extra_list;
        }

        public void setExtra_list(List<String> extra_list) {
            this.extra_list = extra_list;
        }

        public List<String> getExtra_appkeys() {
            return extra_appkeys;
        }

        public void setExtra_appkeys(List<String> extra_appkeys) {
            this.extra_appkeys = extra_appkeys;
        }

        @Override
        public int describeContents() {
            // No file descriptors are flattened into the parcel, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor below. A new field has to be
            // added at the same position in both.
            dest.writeString(this.id);
            dest.writeInt(this.count);
            dest.writeStringList(this.excluded_list);
            dest.writeStringList(this.excluded_appkeys);
            dest.writeStringList(this.extra_list);
            dest.writeStringList(this.extra_appkeys);
        }

        protected SimilarGroup(Parcel in) {
            // Reads the fields back in the order writeToParcel wrote them. createStringArrayList
            // gives null for a list that was written as null.
            this.id = in.readString();
            this.count = in.readInt();
            this.excluded_list = in.createStringArrayList();
            this.excluded_appkeys = in.createStringArrayList();
            this.extra_list = in.createStringArrayList();
            this.extra_appkeys = in.createStringArrayList();
        }

        public static final Parcelable.Creator<SimilarGroup> CREATOR = new Parcelable.Creator<SimilarGroup>() {
            @Override
            public SimilarGroup createFromParcel(Parcel source) {
                // Used by the outer createTypedArrayList to rebuild each entry.
                return new SimilarGroup(source);
            }

            @Override
            public SimilarGroup[] newArray(int size) {
                return new SimilarGroup[size];
            }
        };
    }

    @Override
    public int describeContents() {
        // Like the entries, the result holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // same_group goes first and similar_group second. writeTypedList writes each SimilarGroup
        // through its own writeToParcel.
        dest.writeStringList(this.same_group);
        dest.writeTypedList(this.similar_group);
    }

    protected SimilarGroupResult(Parcel in) {
        this.same_group = in.createStringArrayList();
        // SimilarGroup.CREATOR rebuilds the entries that writeTypedList wrote, keeping their
        // order.
        this.similar_group = in.createTypedArrayList(SimilarGroup.CREATOR);
    }

    public static final Parcelable.Creator<SimilarGroupResult> CREATOR = new Parcelable.Creator<SimilarGroupResult>() {
        @Override
        public SimilarGroupResult createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads both lists in write order.
            return new SimilarGroupResult(source);
        }

        @Override
        public SimilarGroupResult[] newArray(int size) {
            return new SimilarGroupResult[size];
        }
    };
}
