package com.base.library.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.library.ui.BaseUI

/**
 * A fragment of a BaseUI: inflates [layout] into mView, then calls initViews().
 */
abstract class BaseFm : Fragment() {

    abstract val layout: Int

    lateinit var mView: View

    lateinit var mContext: BaseUI

    abstract fun initViews()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context as BaseUI
    }

    /**
     * The BaseUI this fragment was attached to, so that callers may use context as one.
     */
    override fun getContext(): BaseUI = mContext

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(layout, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
}
