package app.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the home screens and their banner carousels: the menu id that a banner asks to open,
 * whether the carousels may scroll on their own, and whether the finger has left a banner.
 */
public class MainViewModel extends ViewModel {
    private final MutableLiveData<String> menuLink = new MutableLiveData<>();
    private final MutableLiveData<Boolean> autoSlide = new MutableLiveData<>();
    private final MutableLiveData<Boolean> touchReleased = new MutableLiveData<>();

    public LiveData<String> getMenuLink() {
        return menuLink;
    }

    public void setMenuLink(String link) {
        menuLink.setValue(link);
    }

    public LiveData<Boolean> getAutoSlide() {
        return autoSlide;
    }

    public void setAutoSlide(Boolean active) {
        autoSlide.setValue(active);
    }

    public void setTouchReleased(Boolean released) {
        touchReleased.setValue(released);
    }
}
