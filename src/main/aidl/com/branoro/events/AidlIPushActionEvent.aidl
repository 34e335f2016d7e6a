package com.branoro.events;
parcelable AidlIPushActionEvent;
