package com.branoro.events;
parcelable AidlIProgressEvent;
