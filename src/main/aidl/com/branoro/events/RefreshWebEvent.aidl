package com.branoro.events;
parcelable RefreshWebEvent;
