package com.ralritia.library.maps.map

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralritia.library.maps.R_2

class MapActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R_2.layout.activity_map)

        // Transparent status bar lets the map layout show through it.
        window.statusBarColor = Color.TRANSPARENT
    }
}
