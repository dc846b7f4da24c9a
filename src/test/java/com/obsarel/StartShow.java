package com.obsarel;
public class StartShow { public static void show(android.app.Activity a) throws Exception { Start.show(a, a.getClass().getName()); } }
