package com.bramerel.map.auth.crypto
