/*
 * Wraps the PackageManager passed to the constructor and forwards each call to it, keeping no
 * other state. getActivityInfo is the one method that edits a delegate result before returning it.
 * Five methods throw UnsupportedOperationException instead of forwarding: verifyPendingInstall,
 * setInstallerPackageName, extendVerificationTimeout, getPackagesHoldingPermissions and
 * queryIntentContentProviders. Every other method hands its arguments to the delegate and returns
 * the delegate's result or exception unchanged.
 */
package appfront.application;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.InstantAppInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.IntentFilterVerificationInfo;
import android.content.pm.KeySet;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VerifierDeviceIdentity;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.os.storage.VolumeInfo;

import java.util.List;

/**
 * Proxy for the default package manager so we can augment as necessary.
 *
 * <p>Calls are passed on to the wrapped package manager. The ActivityInfo handed back by
 * {@link #getActivityInfo} is changed to report "/system/lib" as the native library directory
 * and "appfront" as the "android.app.lib_name" metadata.
 */

@SuppressLint("Override")
public class PackageManagerProxy extends PackageManager {

    /**
     * The only field. Each forwarding method dereferences it, so it must hold a non-null manager
     * or those calls fail with NullPointerException.
     */
    private PackageManager delegate;

    /**
     * Stores the given manager without a null check or copy. Wrapping another PackageManagerProxy
     * would apply the two getActivityInfo edits twice, which gives the same final values.
     */
    public PackageManagerProxy(PackageManager peer)
    {
        delegate = peer;
    }

    /**
     * A NameNotFoundException from the delegate propagates before any edit is made, so a failed
     * lookup changes nothing.
     */
    @Override
    public ActivityInfo getActivityInfo(ComponentName className, int flags)
            throws PackageManager.NameNotFoundException {
        ActivityInfo activityInfo = delegate.getActivityInfo(className, flags);
        // The edit is made in place on the ApplicationInfo attached to the delegate's result, so
        // any other reference to that same object also sees /system/lib.
        activityInfo.applicationInfo.nativeLibraryDir = "/system/lib";
        // metaData can be null, for example when flags lack GET_META_DATA; without a fresh Bundle,
        // the putString below would throw NullPointerException.
        if ( null == activityInfo.metaData ) {
            activityInfo.metaData = new Bundle();
        }
        // putString replaces any lib_name the manifest declared, so after this line the value is
        // appfront whatever the activity's own meta-data said.
        activityInfo.metaData.putString("android.app.lib_name", "appfront");
        return activityInfo;
    }

    /**
     * A plain pass-through, like most methods below: nothing is checked, cached or altered on the
     * way in or out.
     */
    @Override
    public void addPackageToPreferred(String packageName) {
        delegate.addPackageToPreferred(packageName);
    }

    @Override
    public boolean addPermission(PermissionInfo info) {
        return delegate.addPermission(info);
    }

    /**
     * Forwarded separately from addPermission, so each entry point keeps whatever behaviour the
     * delegate gives it.
     */
    @Override
    public boolean addPermissionAsync(PermissionInfo info) {
        return delegate.addPermissionAsync(info);
    }

    @Override
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
        delegate.addPreferredActivity(filter, match, set, activity);
    }

    /**
     * This method and currentToCanonicalPackageNames map names in opposite directions; each passes
     * the same array reference on without copying it.
     */
    @Override
    public String[] canonicalToCurrentPackageNames(String[] names) {
        return delegate.canonicalToCurrentPackageNames(names);
    }

    @Override
    public int checkPermission(String permName, String pkgName) {
        return delegate.checkPermission(permName, pkgName);
    }

    /**
     * Both checkSignatures overloads forward; Java picks between them at compile time by argument
     * type, uid ints versus package-name strings.
     */
    @Override
    public int checkSignatures(int uid1, int uid2) {
        return delegate.checkSignatures(uid1, uid2);
    }

    @Override
    public int checkSignatures(String pkg1, String pkg2) {
        return delegate.checkSignatures(pkg1, pkg2);
    }

    @Override
    public void clearPackagePreferredActivities(String packageName) {
        delegate.clearPackagePreferredActivities(packageName);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] names) {
        return delegate.currentToCanonicalPackageNames(names);
    }

    /**
     * Icon, logo and banner lookups go to the delegate directly, so any activity lookup the
     * delegate does internally uses its own getActivityInfo, not the rewrite above.
     */
    @Override
    public Drawable getActivityIcon(ComponentName activityName) throws PackageManager.NameNotFoundException {
        return delegate.getActivityIcon(activityName);
    }

    @Override
    public Drawable getActivityIcon(Intent intent) throws PackageManager.NameNotFoundException {
        return delegate.getActivityIcon(intent);
    }

    @Override
    public Drawable getActivityLogo(ComponentName activityName) throws PackageManager.NameNotFoundException {
        return delegate.getActivityLogo(activityName);
    }

    @Override
    public Drawable getActivityLogo(Intent intent) throws PackageManager.NameNotFoundException {
        return delegate.getActivityLogo(intent);
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return delegate.getAllPermissionGroups(flags);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName) {
        return delegate.getApplicationEnabledSetting(packageName);
    }

    @Override
    public Drawable getApplicationIcon(ApplicationInfo info) {
        return delegate.getApplicationIcon(info);
    }

    @Override
    public Drawable getApplicationIcon(String packageName) throws PackageManager.NameNotFoundException {
        return delegate.getApplicationIcon(packageName);
    }

    /**
     * No edit is made here: the /system/lib directory and the lib_name entry are added only to
     * results of getActivityInfo.
     */
    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return delegate.getApplicationInfo(packageName, flags);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo info) {
        return delegate.getApplicationLabel(info);
    }

    @Override
    public Drawable getApplicationLogo(ApplicationInfo info) {
        return delegate.getApplicationLogo(info);
    }

    @Override
    public Drawable getApplicationLogo(String packageName) throws PackageManager.NameNotFoundException {
        return delegate.getApplicationLogo(packageName);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {
        return delegate.getComponentEnabledSetting(componentName);
    }

    @Override
    public Drawable getDefaultActivityIcon() {
        return delegate.getDefaultActivityIcon();
    }

    @Override
    public Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {
        return delegate.getDrawable(packageName, resid, appInfo);
    }

    /**
     * The list comes straight from the delegate; the proxy adds no filtering, sorting or caching.
     */
    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return delegate.getInstalledApplications(flags);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        return delegate.getInstalledPackages(flags);
    }

    @Override
    public String getInstallerPackageName(String packageName) {
        return delegate.getInstallerPackageName(packageName);
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags) throws PackageManager.NameNotFoundException {
        return delegate.getInstrumentationInfo(className, flags);
    }

    /**
     * The returned launch Intent is not adjusted, and resolving it later through resolveActivity
     * also skips the getActivityInfo edits.
     */
    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        return delegate.getLaunchIntentForPackage(packageName);
    }

    @Override
    public String getNameForUid(int uid) {
        return delegate.getNameForUid(uid);
    }

    @Override
    public PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        return delegate.getPackageArchiveInfo(archiveFilePath, flags);
    }

    /**
     * Of the two getPackageGids overloads, this one takes only a name; the overload with an extra
     * int further down forwards the same way.
     */
    @Override
    public int[] getPackageGids(String packageName) throws PackageManager.NameNotFoundException {
        return delegate.getPackageGids(packageName);
    }

    /**
     * Neither this String overload nor the VersionedPackage overload below edits the activity
     * entries inside the PackageInfo they return.
     */
    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return delegate.getPackageInfo(packageName, flags);
    }

    @Override
    public String[] getPackagesForUid(int uid) {
        return delegate.getPackagesForUid(uid);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws PackageManager.NameNotFoundException {
        return delegate.getPermissionGroupInfo(name, flags);
    }

    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) throws PackageManager.NameNotFoundException {
        return delegate.getPermissionInfo(name, flags);
    }

    /**
     * The same list objects are passed to the delegate, so the caller's lists are filled by the
     * delegate, and its count is returned.
     */
    @Override
    public int getPreferredActivities(List<IntentFilter> arg0, List<ComponentName> arg1, String arg2) {
        return delegate.getPreferredActivities(arg0, arg1, arg2);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int flags) {
        return delegate.getPreferredPackages(flags);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags) throws PackageManager.NameNotFoundException {
        return delegate.getProviderInfo(component, flags);
    }

    /**
     * Receivers are also described by an ActivityInfo, but no edit is made here: the native
     * library directory and meta-data stay as the delegate reports them.
     */
    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags) throws PackageManager.NameNotFoundException {
        return delegate.getReceiverInfo(component, flags);
    }

    @Override
    public Resources getResourcesForActivity(ComponentName activityName) throws PackageManager.NameNotFoundException {
        return delegate.getResourcesForActivity(activityName);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo app) throws PackageManager.NameNotFoundException {
        return delegate.getResourcesForApplication(app);
    }

    @Override
    public Resources getResourcesForApplication(String appPackageName) throws PackageManager.NameNotFoundException {
        return delegate.getResourcesForApplication(appPackageName);
    }

    /**
     * ServiceInfo results pass through unmodified; the rewrite covers activities only.
     */
    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags) throws PackageManager.NameNotFoundException {
        return delegate.getServiceInfo(component, flags);
    }

    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        return delegate.getSystemAvailableFeatures();
    }

    @Override
    public String[] getSystemSharedLibraryNames() {
        return delegate.getSystemSharedLibraryNames();
    }

    @Override
    public CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {
        return delegate.getText(packageName, resid, appInfo);
    }

    @Override
    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
        return delegate.getXml(packageName, resid, appInfo);
    }

    /**
     * Forwarded without adding features of its own; the overload taking a version int further down
     * forwards the same way.
     */
    @Override
    public boolean hasSystemFeature(String name) {
        return delegate.hasSystemFeature(name);
    }

    @Override
    public boolean isSafeMode() {
        return delegate.isSafeMode();
    }

    /**
     * Query results are not post-processed, so the caller may get null or an empty list, exactly
     * as the delegate returns it.
     */
    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
        return delegate.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        return delegate.queryContentProviders(processName, uid, flags);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        return delegate.queryInstrumentation(targetPackage, flags);
    }

    /**
     * Each ResolveInfo carries an activityInfo that stays as the delegate set it, unlike the
     * object returned by getActivityInfo.
     */
    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return delegate.queryIntentActivities(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics, Intent intent, int flags) {
        return delegate.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int flags) {
        return delegate.queryIntentServices(intent, flags);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags) throws PackageManager.NameNotFoundException {
        return delegate.queryPermissionsByGroup(group, flags);
    }

    @Override
    public void removePackageFromPreferred(String packageName) {
        delegate.removePackageFromPreferred(packageName);
    }

    @Override
    public void removePermission(String name) {
        delegate.removePermission(name);
    }

    /**
     * The match returned here lacks the getActivityInfo edits; a caller that needs them must call
     * getActivityInfo with the match's component name.
     */
    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        return delegate.resolveActivity(intent, flags);
    }

    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {
        return delegate.resolveContentProvider(name, flags);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, int flags) {
        return delegate.resolveService(intent, flags);
    }

    /**
     * Enabled-state writes go to the delegate and no copy is kept, so getApplicationEnabledSetting
     * on this proxy reads the delegate's state.
     */
    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        delegate.setApplicationEnabledSetting(packageName, newState, flags);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        delegate.setComponentEnabledSetting(componentName, newState, flags);
    }

    /**
     * Not forwarded: this call always throws UnsupportedOperationException, so the delegate never
     * receives it.
     */
    @Override
    public void verifyPendingInstall(int id, int verificationCode) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws instead of delegating, while getInstallerPackageName forwards, so installer names can
     * be read but not set through this proxy.
     */
    @Override
    public void setInstallerPackageName(String targetPackage, String installerPackageName) {
        throw new UnsupportedOperationException();
    }

    /**
     * Always throws UnsupportedOperationException; no argument values are checked or passed on.
     */
    @Override
    public void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {
        throw new UnsupportedOperationException();
    }

    /**
     * Callers asking for packages that hold given permissions get UnsupportedOperationException
     * instead of a list.
     */
    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws, while queryIntentContentProvidersAsUser further down forwards, so that per-user form
     * is the only content-provider intent query that reaches the delegate.
     */
    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adding and clearing cross-profile filters both forward, so they act on the delegate's set of
     * filters, not on anything kept here.
     */
    @Override
    public void addCrossProfileIntentFilter(IntentFilter intentFilter, int value, int value2, int value3) {
        delegate.addCrossProfileIntentFilter(intentFilter, value, value2, value3);
    }

    /**
     * The listener is handed to the delegate; removeOnPermissionsChangeListener forwards to the
     * same delegate, so adding and removing through the proxy stay paired.
     */
    @Override
    public void addOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener onPermissionsChangedListener) {
        delegate.addOnPermissionsChangeListener(onPermissionsChangedListener);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return delegate.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean canRequestPackageInstalls() {
        return delegate.canRequestPackageInstalls();
    }

    /**
     * The observer is passed through, so its callbacks come from the delegate, not from the proxy.
     */
    @Override
    public void clearApplicationUserData(String name, IPackageDataObserver iPackageDataObserver) {
        delegate.clearApplicationUserData(name, iPackageDataObserver);
    }

    @Override
    public void clearCrossProfileIntentFilters(int value) {
        delegate.clearCrossProfileIntentFilters(value);
    }

    @Override
    public void clearInstantAppCookie() {
        delegate.clearInstantAppCookie();
    }

    @Override
    public void deleteApplicationCacheFiles(String name, IPackageDataObserver iPackageDataObserver) {
        delegate.deleteApplicationCacheFiles(name, iPackageDataObserver);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(String name, int value, IPackageDataObserver iPackageDataObserver) {
        delegate.deleteApplicationCacheFilesAsUser(name, value, iPackageDataObserver);
    }

    /**
     * Deletion forwards with the observer and the int flags unchanged; deletePackageAsUser below
     * adds a user id.
     */
    @Override
    public void deletePackage(String name, IPackageDeleteObserver iPackageDeleteObserver, int value) {
        delegate.deletePackage(name, iPackageDeleteObserver, value);
    }

    @Override
    public void deletePackageAsUser(String name, IPackageDeleteObserver iPackageDeleteObserver, int value, int value2) {
        delegate.deletePackageAsUser(name, iPackageDeleteObserver, value, value2);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int value) {
        delegate.flushPackageRestrictionsAsUser(value);
    }

    /**
     * freeStorage takes an IntentSender, while freeStorageAndNotify takes an observer; both
     * forward their callback object as given.
     */
    @Override
    public void freeStorage(String name, long size, IntentSender intentSender) {
        delegate.freeStorage(name, size, intentSender);
    }

    @Override
    public void freeStorageAndNotify(String name, long size, IPackageDataObserver iPackageDataObserver) {
        delegate.freeStorageAndNotify(name, size, iPackageDataObserver);
    }

    @Override
    public Drawable getActivityBanner(ComponentName componentName) throws PackageManager.NameNotFoundException {
        return delegate.getActivityBanner(componentName);
    }

    @Override
    public Drawable getActivityBanner(Intent intent) throws PackageManager.NameNotFoundException {
        return delegate.getActivityBanner(intent);
    }

    @Override
    public List<IntentFilter> getAllIntentFilters(String name) {
        return delegate.getAllIntentFilters(name);
    }

    @Override
    public Drawable getApplicationBanner(String name) throws PackageManager.NameNotFoundException {
        return delegate.getApplicationBanner(name);
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo applicationInfo) {
        return delegate.getApplicationBanner(applicationInfo);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(String name, UserHandle userHandle) {
        return delegate.getApplicationHiddenSettingAsUser(name, userHandle);
    }

    /**
     * AsUser variants pass the caller's user id through unchanged; the proxy never substitutes a
     * user of its own.
     */
    @Override
    public ApplicationInfo getApplicationInfoAsUser(String name, int value, int value2) throws PackageManager.NameNotFoundException {
        return delegate.getApplicationInfoAsUser(name, value, value2);
    }

    @Override
    public Intent getCarLaunchIntentForPackage(String name) {
        return delegate.getCarLaunchIntentForPackage(name);
    }

    @Override
    public ChangedPackages getChangedPackages(int value) {
        return delegate.getChangedPackages(value);
    }

    @Override
    public String getDefaultBrowserPackageNameAsUser(int value) {
        return delegate.getDefaultBrowserPackageNameAsUser(value);
    }

    @Override
    public ComponentName getHomeActivities(List<ResolveInfo> list) {
        return delegate.getHomeActivities(list);
    }

    @Override
    public int getInstallReason(String name, UserHandle userHandle) {
        return delegate.getInstallReason(name, userHandle);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplicationsAsUser(int value, int value2) {
        return delegate.getInstalledApplicationsAsUser(value, value2);
    }

    @Override
    public List<PackageInfo> getInstalledPackagesAsUser(int value, int value2) {
        return delegate.getInstalledPackagesAsUser(value, value2);
    }

    @Override
    public String getInstantAppAndroidId(String name, UserHandle userHandle) {
        return delegate.getInstantAppAndroidId(name, userHandle);
    }

    /**
     * Cookie bytes are passed by reference in both directions: the array from the delegate is
     * returned as is, and setInstantAppCookie and updateInstantAppCookie hand the caller's array
     * on.
     */
    @Override
    public byte[] getInstantAppCookie() {
        return delegate.getInstantAppCookie();
    }

    /**
     * Both size limits, getInstantAppCookieMaxBytes and getInstantAppCookieMaxSize, are separate
     * forwards with no fallback from one to the other.
     */
    @Override
    public int getInstantAppCookieMaxBytes() {
        return delegate.getInstantAppCookieMaxBytes();
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return delegate.getInstantAppCookieMaxSize();
    }

    @Override
    public Drawable getInstantAppIcon(String name) {
        return delegate.getInstantAppIcon(name);
    }

    @Override
    public ComponentName getInstantAppInstallerComponent() {
        return delegate.getInstantAppInstallerComponent();
    }

    @Override
    public ComponentName getInstantAppResolverSettingsComponent() {
        return delegate.getInstantAppResolverSettingsComponent();
    }

    @Override
    public List<InstantAppInfo> getInstantApps() {
        return delegate.getInstantApps();
    }

    @Override
    public List<IntentFilterVerificationInfo> getIntentFilterVerifications(String name) {
        return delegate.getIntentFilterVerifications(name);
    }

    @Override
    public int getIntentVerificationStatusAsUser(String name, int value) {
        return delegate.getIntentVerificationStatusAsUser(name, value);
    }

    @Override
    public KeySet getKeySetByAlias(String name, String name2) {
        return delegate.getKeySetByAlias(name, name2);
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String name) {
        return delegate.getLeanbackLaunchIntentForPackage(name);
    }

    @Override
    public int getMoveStatus(int value) {
        return delegate.getMoveStatus(value);
    }

    /**
     * The uid array is handed on as given, and the delegate's result array is returned unchanged.
     */
    @Override
    public String[] getNamesForUids(int[] uids) {
        return delegate.getNamesForUids(uids);
    }

    /**
     * Volume queries return the delegate's VolumeInfo objects directly; the proxy holds no storage
     * state.
     */
    @Override
    public List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo applicationInfo) {
        return delegate.getPackageCandidateVolumes(applicationInfo);
    }

    @Override
    public VolumeInfo getPackageCurrentVolume(ApplicationInfo applicationInfo) {
        return delegate.getPackageCurrentVolume(applicationInfo);
    }

    @Override
    public int[] getPackageGids(String name, int value) throws PackageManager.NameNotFoundException {
        return delegate.getPackageGids(name, value);
    }

    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int value) throws PackageManager.NameNotFoundException {
        return delegate.getPackageInfo(versionedPackage, value);
    }

    @Override
    public PackageInfo getPackageInfoAsUser(String name, int value, int value2) throws PackageManager.NameNotFoundException {
        return delegate.getPackageInfoAsUser(name, value, value2);
    }

    @Override
    public PackageInstaller getPackageInstaller() {
        return delegate.getPackageInstaller();
    }

    @Override
    public void getPackageSizeInfoAsUser(String name, int value, IPackageStatsObserver iPackageStatsObserver) {
        delegate.getPackageSizeInfoAsUser(name, value, iPackageStatsObserver);
    }

    /**
     * There are three uid lookups: getPackageUid and two getPackageUidAsUser overloads taking one
     * or two ints after the name. Each forwards only its own arguments.
     */
    @Override
    public int getPackageUid(String name, int value) throws PackageManager.NameNotFoundException {
        return delegate.getPackageUid(name, value);
    }

    @Override
    public int getPackageUidAsUser(String name, int value) throws PackageManager.NameNotFoundException {
        return delegate.getPackageUidAsUser(name, value);
    }

    @Override
    public int getPackageUidAsUser(String name, int value, int value2) throws PackageManager.NameNotFoundException {
        return delegate.getPackageUidAsUser(name, value, value2);
    }

    @Override
    public int getPermissionFlags(String name, String name2, UserHandle userHandle) {
        return delegate.getPermissionFlags(name, name2, userHandle);
    }

    @Override
    public List<VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return delegate.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public VolumeInfo getPrimaryStorageCurrentVolume() {
        return delegate.getPrimaryStorageCurrentVolume();
    }

    @Override
    public Resources getResourcesForApplicationAsUser(String name, int value) throws PackageManager.NameNotFoundException {
        return delegate.getResourcesForApplicationAsUser(name, value);
    }

    @Override
    public String getServicesSystemSharedLibraryPackageName() {
        return delegate.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int value) {
        return delegate.getSharedLibraries(value);
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibrariesAsUser(int value, int value2) {
        return delegate.getSharedLibrariesAsUser(value, value2);
    }

    @Override
    public String getSharedSystemSharedLibraryPackageName() {
        return delegate.getSharedSystemSharedLibraryPackageName();
    }

    @Override
    public KeySet getSigningKeySet(String name) {
        return delegate.getSigningKeySet(name);
    }

    @Override
    public int getUidForSharedUser(String name) throws PackageManager.NameNotFoundException {
        return delegate.getUidForSharedUser(name);
    }

    @Override
    public Drawable getUserBadgeForDensity(UserHandle userHandle, int value) {
        return delegate.getUserBadgeForDensity(userHandle, value);
    }

    @Override
    public Drawable getUserBadgeForDensityNoBackground(UserHandle userHandle, int value) {
        return delegate.getUserBadgeForDensityNoBackground(userHandle, value);
    }

    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle userHandle, Rect rect, int value) {
        return delegate.getUserBadgedDrawableForDensity(drawable, userHandle, rect, value);
    }

    @Override
    public Drawable getUserBadgedIcon(Drawable drawable, UserHandle userHandle) {
        return delegate.getUserBadgedIcon(drawable, userHandle);
    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence charSequence, UserHandle userHandle) {
        return delegate.getUserBadgedLabel(charSequence, userHandle);
    }

    @Override
    public VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return delegate.getVerifierDeviceIdentity();
    }

    /**
     * Grant and revoke both go to the same delegate, so a grant made through the proxy can be
     * revoked through it.
     */
    @Override
    public void grantRuntimePermission(String name, String name2, UserHandle userHandle) {
        delegate.grantRuntimePermission(name, name2, userHandle);
    }

    @Override
    public boolean hasSystemFeature(String name, int value) {
        return delegate.hasSystemFeature(name, value);
    }

    /**
     * installExistingPackage has two overloads and installExistingPackageAsUser one; each
     * forwards, and a NameNotFoundException reaches the caller unchanged.
     */
    @Override
    public int installExistingPackage(String name) throws PackageManager.NameNotFoundException {
        return delegate.installExistingPackage(name);
    }

    @Override
    public int installExistingPackage(String name, int value) throws PackageManager.NameNotFoundException {
        return delegate.installExistingPackage(name, value);
    }

    @Override
    public int installExistingPackageAsUser(String name, int value) throws PackageManager.NameNotFoundException {
        return delegate.installExistingPackageAsUser(name, value);
    }

    @Override
    public boolean isInstantApp() {
        return delegate.isInstantApp();
    }

    @Override
    public boolean isInstantApp(String name) {
        return delegate.isInstantApp(name);
    }

    @Override
    public boolean isPackageAvailable(String name) {
        return delegate.isPackageAvailable(name);
    }

    @Override
    public boolean isPackageSuspendedForUser(String name, int value) {
        return delegate.isPackageSuspendedForUser(name, value);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String name, String name2) {
        return delegate.isPermissionRevokedByPolicy(name, name2);
    }

    /**
     * isSignedBy and isSignedByExactly forward the KeySet object as given; the proxy does no
     * signature logic itself.
     */
    @Override
    public boolean isSignedBy(String name, KeySet keySet) {
        return delegate.isSignedBy(name, keySet);
    }

    @Override
    public boolean isSignedByExactly(String name, KeySet keySet) {
        return delegate.isSignedByExactly(name, keySet);
    }

    @Override
    public boolean isUpgrade() {
        return delegate.isUpgrade();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return delegate.isWirelessConsentModeEnabled();
    }

    @Override
    public Drawable loadItemIcon(PackageItemInfo packageItemInfo, ApplicationInfo applicationInfo) {
        return delegate.loadItemIcon(packageItemInfo, applicationInfo);
    }

    @Override
    public Drawable loadUnbadgedItemIcon(PackageItemInfo packageItemInfo, ApplicationInfo applicationInfo) {
        return delegate.loadUnbadgedItemIcon(packageItemInfo, applicationInfo);
    }

    /**
     * Move requests and move status lookups both forward, so their int values come straight from
     * the same delegate.
     */
    @Override
    public int movePackage(String name, VolumeInfo volumeInfo) {
        return delegate.movePackage(name, volumeInfo);
    }

    @Override
    public int movePrimaryStorage(VolumeInfo volumeInfo) {
        return delegate.movePrimaryStorage(volumeInfo);
    }

    /**
     * The AsUser query family further on forwards the intent, flags and user id in the same order
     * they arrive.
     */
    @Override
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int value, int value2) {
        return delegate.queryBroadcastReceiversAsUser(intent, value, value2);
    }

    @Override
    public List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int value, int value2) {
        return delegate.queryIntentActivitiesAsUser(intent, value, value2);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProvidersAsUser(Intent intent, int value, int value2) {
        return delegate.queryIntentContentProvidersAsUser(intent, value, value2);
    }

    @Override
    public List<ResolveInfo> queryIntentServicesAsUser(Intent intent, int value, int value2) {
        return delegate.queryIntentServicesAsUser(intent, value, value2);
    }

    /**
     * The callback is passed to the delegate as is, so it is invoked by the delegate rather than
     * by this proxy.
     */
    @Override
    public void registerDexModule(String name, PackageManager.DexModuleRegisterCallback dexModuleRegisterCallback) {
        delegate.registerDexModule(name, dexModuleRegisterCallback);
    }

    /**
     * The Handler is forwarded with the callback; unregisterMoveCallback below goes to the same
     * delegate, so registration and removal stay paired.
     */
    @Override
    public void registerMoveCallback(PackageManager.MoveCallback moveCallback, Handler handler) {
        delegate.registerMoveCallback(moveCallback, handler);
    }

    @Override
    public void removeOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener onPermissionsChangedListener) {
        delegate.removeOnPermissionsChangeListener(onPermissionsChangedListener);
    }

    @Override
    public void replacePreferredActivity(IntentFilter intentFilter, int value, ComponentName[] values, ComponentName componentName) {
        delegate.replacePreferredActivity(intentFilter, value, values, componentName);
    }

    @Override
    public ResolveInfo resolveActivityAsUser(Intent intent, int value, int value2) {
        return delegate.resolveActivityAsUser(intent, value, value2);
    }

    @Override
    public ProviderInfo resolveContentProviderAsUser(String name, int value, int value2) {
        return delegate.resolveContentProviderAsUser(name, value, value2);
    }

    @Override
    public ResolveInfo resolveServiceAsUser(Intent intent, int value, int value2) {
        return delegate.resolveServiceAsUser(intent, value, value2);
    }

    @Override
    public void revokeRuntimePermission(String name, String name2, UserHandle userHandle) {
        delegate.revokeRuntimePermission(name, name2, userHandle);
    }

    @Override
    public void setApplicationCategoryHint(String name, int value) {
        delegate.setApplicationCategoryHint(name, value);
    }

    /**
     * The delegate's boolean result is returned without change.
     */
    @Override
    public boolean setApplicationHiddenSettingAsUser(String name, boolean enabled, UserHandle userHandle) {
        return delegate.setApplicationHiddenSettingAsUser(name, enabled, userHandle);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(String name, int value) {
        return delegate.setDefaultBrowserPackageNameAsUser(name, value);
    }

    /**
     * setInstantAppCookie returns the delegate's boolean, while updateInstantAppCookie further
     * down returns nothing; both forward the caller's array.
     */
    @Override
    public boolean setInstantAppCookie(byte[] cookie) {
        return delegate.setInstantAppCookie(cookie);
    }

    @Override
    public void setUpdateAvailable(String name, boolean enabled) {
        delegate.setUpdateAvailable(name, enabled);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String name) {
        return delegate.shouldShowRequestPermissionRationale(name);
    }

    @Override
    public void unregisterMoveCallback(PackageManager.MoveCallback moveCallback) {
        delegate.unregisterMoveCallback(moveCallback);
    }

    @Override
    public void updateInstantAppCookie(byte[] cookie) {
        delegate.updateInstantAppCookie(cookie);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(String name, int value, int value2) {
        return delegate.updateIntentVerificationStatusAsUser(name, value, value2);
    }

    /**
     * Both flag ints are forwarded in their given order, together with the user handle.
     */
    @Override
    public void updatePermissionFlags(String name, String name2, int value, int value2, UserHandle userHandle) {
        delegate.updatePermissionFlags(name, name2, value, value2, userHandle);
    }

    /**
     * The last pass-through, like the others: the list reference is handed to the delegate without
     * copying.
     */
    @Override
    public void verifyIntentFilter(int value, int value2, List<String> list) {
        delegate.verifyIntentFilter(value, value2, list);
    }
}
