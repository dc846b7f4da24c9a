package com.belrazo.binder.ui.action
