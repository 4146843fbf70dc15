package com.bramerel.positioning.api.issuereport

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.time.LocalDate

/**
 * Record is a positioning error record.
 */
@Parcelize
data class Record(
    /**
     * The date of this record.
     */
    val date: LocalDate
) : Parcelable
