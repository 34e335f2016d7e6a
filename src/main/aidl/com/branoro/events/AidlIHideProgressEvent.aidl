package com.branoro.events;
parcelable AidlIHideProgressEvent;
