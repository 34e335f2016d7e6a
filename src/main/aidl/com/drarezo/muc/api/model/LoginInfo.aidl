package com.drarezo.muc.api.model;
parcelable LoginInfo;
