/*
 * Supplies the pages of a swipeable capture screen, one per stored PagedUIAuthenticator, keyed by
 * page index in a map built from the array order. Before activation, or after deactivate, a single
 * SpinnerFragment page is shown. Once activated, each page is the authenticator's own fragment, or
 * an ErrorFragment when that fragment fails to initialise. Callers can find a page by AAID, AAID
 * list, metadata or factor, move an authenticator to another page with setPosition, replace one
 * page, or lock the pager to a single page. Because getItemPosition always answers POSITION_NONE,
 * every notifyDataSetChanged makes the pager rebuild all pages from the current map.
 */
package com.qualevik.fido.client.sdk.ui;

import com.qualevik.fido.client.sdk.policy.AuthenticatorPolicy;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.sdk.authenticator.Authenticator.Factor;
import com.qualevik.sdk.authenticator.exception.FragmentInitializationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CaptureFragmentPagerAdapter extends FragmentStatePagerAdapter {
    
    /**
     * Maps page index to authenticator. It is null until authenticators are stored, which is why
     * the public lookup and move methods check it before use. Keys start contiguous from 0, but a
     * move into an empty index can leave gaps.
     */
    private Map<Integer, PagedUIAuthenticator> pagedAuthenticators;
    /**
     * When false, the pager shows one spinner page. Only the two-argument constructor and activate
     * set it true, and activate does so only when authenticators are stored.
     */
    private boolean activated = false;
    /**
     * While locked, getCount reports one page and getItem serves the page at lockedPosition,
     * whatever position the pager asks for.
     */
    private boolean locked = false;
    private int lockedPosition;

    /**
     * Starts with no authenticators and not activated, so the pager shows the spinner until
     * setAuthenticators and then activate are called.
     */
    public CaptureFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Stores the authenticators and activates at once, so capture pages show without a separate
     * activate call.
     */
    public CaptureFragmentPagerAdapter(FragmentManager fragmentManager, PagedUIAuthenticators authenticators) {
        super(fragmentManager);
        storeAuthenticators(authenticators.getPagedUIAuthenticators());
        authenticators.isAuthentication();
        activated = true;
    }
    
    /**
     * Replaces the whole map, so earlier moves and replacements are discarded; array index i
     * becomes page i. An empty array leaves an empty map, giving zero pages when activated and
     * unlocked.
     */
    private void storeAuthenticators(PagedUIAuthenticator[] authenticators) {
        pagedAuthenticators = new HashMap<>();
        for (int i=0;i<authenticators.length;i++) {
            pagedAuthenticators.put(i, authenticators[i]);
        }
    }
    
    /**
     * Returns null when no authenticator is stored at the position, or when getFragment throws
     * anything other than FragmentInitializationException, which is only logged. It assumes the
     * map is set; getItem only calls it when activated, and activated can only be true once
     * authenticators are stored.
     */
    protected Fragment getCaptureFragment(int position) {
        Fragment fragment = null;
        PagedUIAuthenticator authenticator = pagedAuthenticators.get(position);

        if (authenticator != null) {
            try {
                fragment = authenticator.getFragment();
            } catch (FragmentInitializationException e) {
                // An initialisation failure becomes an error page instead of a missing page.
                fragment = getErrorFragment(e);
            } catch (Exception e) {
                Log.d("DAON", "Exception: " + e.getMessage());
            }
        }
        return fragment;
    }

    /**
     * Packs the exception's code, message and seconds until unlock into fragment arguments rather
     * than fields, so the values survive when the framework recreates the fragment.
     */
    protected Fragment getErrorFragment(FragmentInitializationException e) {
        Bundle args = new Bundle();
        args.putInt("extra.error.code", e.getCode());
        args.putString("extra.error.message", e.getMessage());
        args.putInt("extra.unlock.time", e.getSecondsUntilUnlocked());
        Fragment fragment = new ErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does not change activated or notify the pager; call activate afterwards to show the new
     * pages.
     */
    public void setAuthenticators(PagedUIAuthenticators authenticators) {
        storeAuthenticators(authenticators.getPagedUIAuthenticators());
        authenticators.isAuthentication();
    }
    
    /**
     * Replaces the authenticator at one page with the single one supplied. Supplying more than one
     * always throws; supplying zero throws only when the position exists. An unknown position, or
     * no map yet, changes nothing, yet the pager is still told to rebuild.
     */
    public void updateAuthenticator(PagedUIAuthenticators authenticators, int position) {
        if (authenticators.getPagedUIAuthenticators().length > 1) {
            throw new IllegalArgumentException("Only one authenticator can be updated.");
        }
        if (pagedAuthenticators != null && pagedAuthenticators.containsKey(position)) {
            if (authenticators.getPagedUIAuthenticators().length == 0) {
                throw new IllegalArgumentException("One authenticator is required.");
            }
            pagedAuthenticators.remove(position);
            pagedAuthenticators.put(position, authenticators.getPagedUIAuthenticators()[0]);
        }
        notifyDataSetChanged();
    }
    
    public Authenticator getAuthenticatorMetadata(int position) {
        if (pagedAuthenticators != null) {
            PagedUIAuthenticator pagedAuthenticator = pagedAuthenticators.get(position);
            if (pagedAuthenticator != null) {
                return pagedAuthenticator.metadata;
            }
        }
        return null;
    }

    public Authenticator[] getAuthenticatorMetadataSet(int position) {
        if (pagedAuthenticators != null) {
            PagedUIAuthenticator pagedAuthenticator = pagedAuthenticators.get(position);
            if (pagedAuthenticator != null) {
                List<Authenticator> authenticators = new ArrayList<>();
                // Resolves each AAID of the page's policy, in policy order, to its metadata
                // through the policy's authenticator set, so a policy with two AAIDs yields two
                // elements.
                for (String aaid : pagedAuthenticator.policy.getAaids()) {
                    authenticators.add(pagedAuthenticator.policy.getAuthenticatorSet().getEntry(aaid).getInfo().getAuthenticator());
                }
                return authenticators.toArray(new Authenticator[authenticators.size()]);
            }
        }
        return null;
    }

    /**
     * When locked, the index passed by the pager is replaced by lockedPosition. May return null
     * when getCaptureFragment finds nothing to show.
     */
    @Override
    public Fragment getItem(int position) {
        if (!activated) {
            return new SpinnerFragment();
        }
        
        int actualPosition = (locked) ? lockedPosition : position;
        Fragment fragment = getCaptureFragment(actualPosition);
        if (fragment != null) {
            return fragment;
        } else {
            return null;
        }
    }
    
    /**
     * Returns the first page, in map iteration order, whose metadata AAID equals the given one.
     * Returns -1 when none matches, the AAID is null or no authenticators are stored.
     */
    public int getPosition(String aaid) {
        int position = -1;
        if (pagedAuthenticators != null && aaid != null) {
            for (Map.Entry<Integer, PagedUIAuthenticator> entry : pagedAuthenticators.entrySet()) {
                PagedUIAuthenticator authenticator = entry.getValue();
                if (authenticator.metadata.getAaid().equals(aaid)) {
                    position = entry.getKey();
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Ignored until authenticators exist, so the spinner page stays rather than showing an empty
     * pager.
     */
    public void activate() {
        if (pagedAuthenticators != null) {
            activated = true;
            notifyDataSetChanged();
        }
    }
    
    public void deactivate() {
        if (pagedAuthenticators != null) {
            activated = false;
            notifyDataSetChanged();
        }
    }
    
    /**
     * The comparison is order-sensitive: it is true only when both arrays have the same length and
     * equal AAIDs at each index, so [a, b] does not match [b, a]. Two empty arrays match.
     */
    private boolean matchesAaids(PagedUIAuthenticator authenticator, String[] aaids) {
        boolean matches = false;
        String[] authenticatorAaids = authenticator.policy.getAaids();
        if (authenticatorAaids.length == aaids.length) {
            matches = true;
            for (int i=0;i<authenticatorAaids.length;i++) {
                if (!aaids[i].equals(authenticatorAaids[i])) {
                    matches = false;
                    break;
                }
            }
        }
        return matches;
    }

    /**
     * The position is stored even when unlocking, but it is only read while locked is true.
     */
    public void setLocked(boolean locked, int position) {
        this.locked = locked;
        this.lockedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The single page stands for either the spinner (not activated) or the locked page.
        if (locked || !activated) {
            return 1;
        } else {
            return (pagedAuthenticators != null) ? pagedAuthenticators.size() : 0;
        }
    }
    
    /**
     * Finds the first page whose policy AAID list matches exactly and in order; returns -1
     * otherwise.
     */
    public int getPosition(String[] aaids) {
        int position = -1;
        if (pagedAuthenticators != null && aaids != null) {
            for (Map.Entry<Integer, PagedUIAuthenticator> entry : pagedAuthenticators.entrySet()) {
                PagedUIAuthenticator authenticator = entry.getValue();
                if (matchesAaids(authenticator, aaids)) {
                    position = entry.getKey();
                    break;
                }
            }
        }
        return position;
    }

    private Entry<Integer, PagedUIAuthenticator> findEntryByAaid(String aaid) {
        Entry<Integer, PagedUIAuthenticator> foundEntry = null;
        for (Map.Entry<Integer, PagedUIAuthenticator> entry : pagedAuthenticators.entrySet()) {
            PagedUIAuthenticator authenticator = entry.getValue();
            if (authenticator.metadata.getAaid().equals(aaid)) {
                foundEntry = entry;
                break;
            }
        }
        return foundEntry;
    }

    private Entry<Integer, PagedUIAuthenticator> findEntryByAaids(String[] aaids) {
        Entry<Integer, PagedUIAuthenticator> foundEntry = null;
        for (Map.Entry<Integer, PagedUIAuthenticator> entry : pagedAuthenticators.entrySet()) {
            if (matchesAaids(entry.getValue(), aaids)) {
                foundEntry = entry;
                break;
            }
        }
        return foundEntry;
    }

    /**
     * Moves the entry's authenticator to newPosition, and any authenticator already there takes
     * the entry's old index. Example: with {0:A, 1:B, 2:C}, moving C to 0 removes 0 and 2, puts A
     * at 2 and C at 0, giving {0:C, 1:B, 2:A}. When newPosition was empty, the old index is left
     * without an entry.
     */
    private void swapPositions(PagedUIAuthenticator pagedAuthenticator, Entry<Integer, PagedUIAuthenticator> entry, int newPosition) {
        //Identify the authenticator at the new position (if any) and remove it.
        if (pagedAuthenticator != null) {
            pagedAuthenticators.remove(newPosition);
        }
        
        //Remove the authenticator from its old position.
        pagedAuthenticators.remove(entry.getKey());
        
        //If an existing authenticator was found, then move it to the old authenticators old position.
        if (pagedAuthenticator != null) {
            pagedAuthenticators.put(entry.getKey(), pagedAuthenticator);
        }
        pagedAuthenticators.put(newPosition, entry.getValue());
    }

    /**
     * Returns true when the authenticator with this AAID is at newPosition afterwards, whether it
     * was already there or was swapped in. Returns false for a null AAID, no stored map or an AAID
     * not found on any page.
     */
    public boolean setPosition(String aaid, int newPosition) {
        boolean found = false;
        if (pagedAuthenticators != null && aaid != null) {
            PagedUIAuthenticator pagedAuthenticator = pagedAuthenticators.get(newPosition);
            if (pagedAuthenticator != null && pagedAuthenticator.metadata.getAaid().equals(aaid)) {
                found = true;
            } else {
                Entry<Integer, PagedUIAuthenticator> entry = findEntryByAaid(aaid);
                if (entry != null) {
                    swapPositions(pagedAuthenticator, entry, newPosition);
                    found = true;
                }
            }
        }
        return found;
    }
    
    /**
     * Delegates by AAID, so two metadata objects with the same AAID find the same page.
     */
    public int getPosition(Authenticator metadata) {
        int position = -1;
        if (metadata != null) {
            position = getPosition(metadata.getAaid());
        }
        return position;
    }
    
    public int getPosition(Authenticator[] metadatas) {
        int position = -1;
        if (metadatas != null) {
            position = getPosition(toAaids(metadatas));
        }
        return position;
    }

    /**
     * Keeps the input order, so the array forms of getPosition and setPosition compare AAIDs in
     * the given order.
     */
    private String[] toAaids(Authenticator[] metadatas) {
        String[] aaids = new String[metadatas.length];
        for (int i=0;i<metadatas.length;i++) {
            aaids[i] = metadatas[i].getAaid();
        }
        return aaids;
    }

    /**
     * Returns the first page whose metadata maps to this factor through UIHelper, or -1.
     */
    public int getPosition(Factor factor) {
        int position = -1;
        if (pagedAuthenticators != null && factor != null) {
            for (Map.Entry<Integer, PagedUIAuthenticator> entry : pagedAuthenticators.entrySet()) {
                PagedUIAuthenticator authenticator = entry.getValue();
                if (UIHelper.getFactor(authenticator.metadata) == factor) {
                    position = entry.getKey();
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Uses the same order-sensitive comparison as matchesAaids, but on the factors derived from
     * each policy AAID.
     */
    private boolean matchesFactors(PagedUIAuthenticator authenticator, Factor[] factors) {
        boolean matches = false;
        Factor[] authenticatorFactors = getFactors(authenticator.policy);
        if (authenticatorFactors.length == factors.length) {
            matches = true;
            for (int i=0;i<authenticatorFactors.length;i++) {
                if (authenticatorFactors[i] != factors[i]) {
                    matches = false;
                    break;
                }
            }
        }
        return matches;
    }

    public int getPosition(Factor[] factors) {
        int position = -1;
        if (pagedAuthenticators != null && factors != null) {
            for (Map.Entry<Integer, PagedUIAuthenticator> entry : pagedAuthenticators.entrySet()) {
                PagedUIAuthenticator authenticator = entry.getValue();
                if (matchesFactors(authenticator, factors)) {
                    position = entry.getKey();
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Produces one factor per policy AAID, in the same order, by resolving each AAID through the
     * policy's authenticator set.
     */
    private Factor[] getFactors(AuthenticatorPolicy policy) {
        Factor[] factors = new Factor[policy.getAaids().length];
        for (int i=0;i<policy.getAaids().length;i++) {
            String aaid = policy.getAaids()[i];
            Authenticator authenticator = policy.getAuthenticatorSet().getEntry(aaid).getInfo().getAuthenticator();
            factors[i] = UIHelper.getFactor(authenticator);
        }
        return factors;
    }

    private Entry<Integer, PagedUIAuthenticator> findEntryByFactor(Factor factor) {
        Entry<Integer, PagedUIAuthenticator> foundEntry = null;
        for (Map.Entry<Integer, PagedUIAuthenticator> entry : pagedAuthenticators.entrySet()) {
            PagedUIAuthenticator authenticator = entry.getValue();
            if (UIHelper.getFactor(authenticator.metadata) == factor) {
                foundEntry = entry;
                break;
            }
        }
        return foundEntry;
    }

    private Entry<Integer, PagedUIAuthenticator> findEntryByFactors(Factor[] factors) {
        Entry<Integer, PagedUIAuthenticator> foundEntry = null;
        for (Map.Entry<Integer, PagedUIAuthenticator> entry : pagedAuthenticators.entrySet()) {
            if (matchesFactors(entry.getValue(), factors)) {
                foundEntry = entry;
                break;
            }
        }
        return foundEntry;
    }
    
    /**
     * Follows the same rules as the single-AAID form, but matches the page's whole policy AAID
     * list in order.
     */
    public boolean setPosition(String[] aaids, int newPosition) {
        boolean found = false;
        if (pagedAuthenticators != null && aaids != null) {
            PagedUIAuthenticator pagedAuthenticator = pagedAuthenticators.get(newPosition);
            if (pagedAuthenticator != null && matchesAaids(pagedAuthenticator, aaids)) {
                found = true;
            } else {
                Entry<Integer, PagedUIAuthenticator> entry = findEntryByAaids(aaids);
                if (entry != null) {
                    swapPositions(pagedAuthenticator, entry, newPosition);
                    found = true;
                }
            }
        }
        return found;
    }

    public boolean setPosition(Authenticator metadata, int newPosition) {
        boolean found = false;
        if (metadata != null) {
            found = setPosition(metadata.getAaid(), newPosition);
        }
        return found;
    }

    public boolean setPosition(Authenticator[] metadatas, int newPosition) {
        boolean found = false;
        if (metadatas != null) {
            found = setPosition(toAaids(metadatas), newPosition);
        }
        return found;
    }

    /**
     * Matches by the factor of each page's metadata; when several pages share the factor, the
     * first found is moved.
     */
    public boolean setPosition(Factor factor, int newPosition) {
        boolean found = false;
        if (pagedAuthenticators != null && factor != null) {
            PagedUIAuthenticator pagedAuthenticator = pagedAuthenticators.get(newPosition);
            if (pagedAuthenticator != null && UIHelper.getFactor(pagedAuthenticator.metadata) == factor) {
                found = true;
            } else {
                Entry<Integer, PagedUIAuthenticator> entry = findEntryByFactor(factor);
                if (entry != null) {
                    swapPositions(pagedAuthenticator, entry, newPosition);
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Matches each page's policy-derived factor list in order, with the same found rules as the
     * other setPosition forms.
     */
    public boolean setPosition(Factor[] factors, int newPosition) {
        boolean found = false;
        if (pagedAuthenticators != null && factors != null) {
            PagedUIAuthenticator pagedAuthenticator = pagedAuthenticators.get(newPosition);
            if (pagedAuthenticator != null && matchesFactors(pagedAuthenticator, factors)) {
                found = true;
            } else {
                Entry<Integer, PagedUIAuthenticator> entry = findEntryByFactors(factors);
                if (entry != null) {
                    swapPositions(pagedAuthenticator, entry, newPosition);
                    found = true;
                }
            }
        }
        return found;
    }
    
    /**
     * Reporting every page as gone forces the pager to recreate all fragments on
     * notifyDataSetChanged, so swaps, replacements, locking and activation take effect on pages
     * already shown.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isLocked() {
        return locked;
    }
}
