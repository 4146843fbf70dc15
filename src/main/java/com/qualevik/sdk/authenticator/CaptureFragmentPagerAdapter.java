/*
 * Supplies one capture page per factor, creating each page through AuthenticatorFactory. Depending
 * on the constructor used, each page is either a registration fragment for a username or an
 * authentication fragment for key infos. The instance ID of each factor's first fragment is kept
 * so that later recreations of that page reuse it. A factor with no authenticator, or one whose
 * creation throws, gets a managed NotSupportedFragment, and locking shows a single page fixed to
 * one factor.
 */
package com.qualevik.sdk.authenticator;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualevik.sdk.authenticator.Authenticator.Factor;
import com.qualevik.sdk.authenticator.Authenticator.KeyInfo;
import com.qualevik.sdk.authenticator.capture.NotSupportedFragment;
import com.qualevik.sdk.authenticator.controller.AuthenticationInstance;

import java.util.EnumMap;

public class CaptureFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Factor[] factors;
    private Authenticator.AuthenticatorCallback callback;
    private Bundle extras;
    private String username;
    private boolean authenticating = false;
    private KeyInfo[] keyInfos;
    private boolean locked = false;
    private int lockedPosition;
    /**
     * Filled per factor the first time a created fragment exposes an instance ID, then passed to
     * every later create call for that factor.
     */
    private EnumMap<Factor, String> instanceIds = new EnumMap<>(Factor.class);

    public CaptureFragmentPagerAdapter(FragmentManager fragmentManager, Factor[] factors, Bundle extras, String username, Authenticator.AuthenticatorCallback callback) {
        super(fragmentManager);
        this.factors = factors;
        this.extras = extras;
        this.username = username;
        this.callback = callback;
    }

    /**
     * Sets authentication mode: the username is null, and keyInfos are handed to each
     * authentication fragment.
     */
    public CaptureFragmentPagerAdapter(FragmentManager fragmentManager, Factor[] factors, Bundle extras, KeyInfo[] keyInfos, Authenticator.AuthenticatorCallback callback) {
        this(fragmentManager, factors, extras, (String)null, callback);
        this.keyInfos = keyInfos;
        this.authenticating = true;
    }

    private Fragment createNotSupportedFragment() {
        Bundle args = new Bundle();
        args.putBoolean("extra.managed", true);
        NotSupportedFragment fragment = new NotSupportedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // When locked, the single page always shows the factor at lockedPosition.
        int actualPosition = (locked) ? lockedPosition : position;
        Fragment fragment = createFragment(factors[actualPosition]);
        if (fragment != null) {
            return fragment;
        } else {
            return createNotSupportedFragment();
        }
    }

    public void setLocked(boolean locked, int position) {
        this.locked = locked;
        this.lockedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A locked pager always has exactly one page; otherwise there is one page per factor, or
        // none when factors is null.
        return (locked) ? 1 : (factors != null) ? factors.length : 0;
    }

    /**
     * Returns null when the factory has no authenticator for the factor or when creation throws;
     * getItem then substitutes the not-supported page.
     */
    private Fragment createFragment(Factor factor) {
        Authenticator authenticator;
        Fragment fragment;

        authenticator = AuthenticatorFactory.getAuthenticator(factor);

        if (authenticator != null) {
            try {
                String instanceId = instanceIds.get(factor);
                if (authenticating) {
                    fragment = authenticator.getAuthenticationFragment(instanceId, keyInfos, extras, callback);
                } else {
                    fragment = authenticator.getRegistrationFragment(instanceId, username, extras, callback);
                }
                //If this is the first time that the fragment has been created and it has an instance ID, then
                //store it for later use.
                if (instanceId == null && fragment instanceof AuthenticationInstance) {
                    instanceIds.put(factor, ((AuthenticationInstance) fragment).getInstanceId());
                }
            } catch (Exception ex) {
                fragment = null;
                Log.d("DAON", "Exception: " + ex.getMessage());
            }
        } else {
            fragment = null;
        }

        return fragment;
    }
}
