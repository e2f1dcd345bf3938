package com.tellenix.glservice.scheduling;
