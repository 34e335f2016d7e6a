package com.branoro.map.sdk.model;
parcelable ModuleInfo;
