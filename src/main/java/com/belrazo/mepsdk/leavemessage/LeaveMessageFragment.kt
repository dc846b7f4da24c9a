package com.belrazo.mepsdk.leavemessage
