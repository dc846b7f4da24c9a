package com.obsarel;
public class StartShow { public static void show(android.app.Activity a) throws Exception { Start.show(a, a.getClass().getName()); }
 public static void showView(android.view.View v) { java.util.List<String> t = new java.util.ArrayList<>(); c(v, t); System.out.println("texts: " + t); }
 static void c(android.view.View v, java.util.List<String> t) { if (v instanceof android.widget.TextView) t.add(((android.widget.TextView) v).getText().toString()); if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) c(((android.view.ViewGroup) v).getChildAt(i), t); }
}
