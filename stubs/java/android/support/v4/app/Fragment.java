/*
 * Stand-in for the support library's Fragment (android.support.v4.app.Fragment) as the app calls it,
 * with its obfuscated member names. It is the framework's android.app.Fragment underneath: each
 * real-named lifecycle method hands on to its obfuscated twin, whose base body runs the
 * framework's, so an override of either name runs once.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    /** The saved state handed to onCreate; the pager adapters read it by reflection. */
    Bundle e;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        e = savedInstanceState;
        d(savedInstanceState);
    }

    /** onCreate */
    public void d(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        e(savedInstanceState);
    }

    /** onActivityCreated */
    public void e(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        m();
    }

    /** onResume */
    public void m() {
        super.onResume();
    }

    @Override
    public void onPause() {
        n();
    }

    /** onPause */
    public void n() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        p();
    }

    /** onDestroyView */
    public void p() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        q();
    }

    /** onDestroy */
    public void q() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        c(isVisibleToUser);
    }

    /** setUserVisibleHint */
    public void c(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /** getUserVisibleHint */
    public boolean j() {
        return getUserVisibleHint();
    }

    /** getContext */
    public Context c() {
        return getContext();
    }

    /** getActivity */
    public Activity d() {
        return getActivity();
    }

    /** getResources */
    public Resources e() {
        return getResources();
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** getArguments */
    public Bundle b() {
        return getArguments();
    }

    /** setArguments */
    public void b(Bundle args) {
        setArguments(args);
    }

    /** getChildFragmentManager */
    public j f() {
        return new j(getChildFragmentManager());
    }

    /** isAdded */
    public boolean g() {
        return isAdded();
    }
}
