package com.belrazo.mxtp;

public final class R
{
    public static final class string
    {

        public static final int app_name = 0x7f13069d;

        private string()
        {
        }
    }


    private R()
    {
    }
}
