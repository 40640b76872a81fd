/*
 * Process-wide registry holding one reference to each app ViewModel, letting any code reach them
 * through getInstance(). Each slot is null until its setter is called and is replaced by later
 * setter calls. The helper never creates, clears or releases the ViewModels itself, so whoever
 * obtains them must register them here before other code reads them.
 */
package com.belrerio.mema.viewmodel;

public class ViewModelHelper {

    private final String TAG = "ViewModelHelper";


    private DeviceViewModel deviceViewModel;

    private HomeViewModel homeViewModel;
    private RecordViewModel recordViewModel;
    private CommunityViewModel communityViewModel;
    private ExerciseViewModel exerciseViewModel;

    private RouteViewModel routeViewModel;

    /**
     * The JVM initializes the holder class only on first access, so the single instance is created
     * lazily and exactly once, even when the first calls come from several threads at the same
     * time.
     */
    public static ViewModelHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns null if setDeviceViewModel has not been called yet; the other getters behave the
     * same way.
     */
    public DeviceViewModel getDeviceViewModel() {
        return deviceViewModel;
    }
    public void setDeviceViewModel(DeviceViewModel deviceViewModel) {
        this.deviceViewModel = deviceViewModel;
    }

    public RecordViewModel getRecordViewModel() {
        return recordViewModel;
    }

    public void setRecordViewModel(RecordViewModel recordViewModel) {
        this.recordViewModel = recordViewModel;
    }

    public CommunityViewModel getCommunityViewModel() {
        return communityViewModel;
    }
    public void setCommunityViewModel(CommunityViewModel communityViewModel) {
        this.communityViewModel = communityViewModel;
    }

    public RouteViewModel getRouteViewModel() {
        return routeViewModel;
    }

    public void setRouteViewModel(RouteViewModel routeViewModel) {
        this.routeViewModel = routeViewModel;
    }

    public ExerciseViewModel getExerciseViewModel() {
        return exerciseViewModel;
    }

    public void setExerciseViewModel(ExerciseViewModel exerciseViewModel) {
        this.exerciseViewModel = exerciseViewModel;
    }

    public HomeViewModel getHomeViewModel() {
        return homeViewModel;
    }

    public void setHomeViewModel(HomeViewModel homeViewModel) {
        this.homeViewModel = homeViewModel;
    }


    private static class SingletonHolder {
        private static final ViewModelHelper instance = new ViewModelHelper();
    }
}
