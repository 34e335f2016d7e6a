package com.branoro.type;
parcelable PayChannelType;
