package appfront.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds the registered appearances by target class and resolves the ones that apply to a view.
 * <p>
 * Registrations and value changes are recorded as flags that the screen reads once per commit:
 * {@link #needsApply()} asks views to resolve their appearances again, {@link #needsRefresh()}
 * asks them to re-apply the values.
 */
public class AppearanceRegistry {

	@Nonnull
	private static final AppearanceRegistry instance = new AppearanceRegistry();

	/**
	 * Appearances per target class, in registration order.
	 */
	@Nonnull
	private final Map<Class<? extends View>, List<Appearance>> appearances = new HashMap<>();

	private boolean applyNeeded;
	private boolean refreshNeeded;

	/**
	 * The registry shared by all views.
	 */
	@Nonnull
	public static AppearanceRegistry getInstance() {
		return instance;
	}

	/**
	 * Returns the appearance registered for exactly this class and container list, or null.
	 */
	@Nullable
	public Appearance find(@Nonnull Class<? extends View> targetClass, @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
		List<Appearance> list = appearances.get(targetClass);
		if (list != null) {
			Class<?>[] containers = containerClasses == null ? new Class<?>[0] : containerClasses;
			for (Appearance appearance : list) {
				if (Arrays.equals(appearance.getContainerClasses(), containers)) {
					return appearance;
				}
			}
		}
		return null;
	}

	/**
	 * Registers an appearance for a target class. Views resolve their appearances again before the
	 * next commit.
	 */
	public void register(@Nonnull Class<? extends View> targetClass, @Nonnull Appearance appearance) {
		List<Appearance> list = appearances.get(targetClass);
		if (list == null) {
			list = new ArrayList<>();
			appearances.put(targetClass, list);
		}
		list.add(appearance);
		applyNeeded = true;
		refreshNeeded = true;
	}

	/**
	 * Records that values of a registered appearance changed. Views re-apply them before the next
	 * commit.
	 */
	public void notifyChanged() {
		refreshNeeded = true;
	}

	/**
	 * Whether registrations changed since the last call. Reading clears the flag.
	 */
	public boolean needsApply() {
		boolean result = applyNeeded;
		applyNeeded = false;
		return result;
	}

	/**
	 * Whether appearance values changed since the last call. Reading clears the flag.
	 */
	public boolean needsRefresh() {
		boolean result = refreshNeeded;
		refreshNeeded = false;
		return result;
	}

	/**
	 * Returns the appearances that apply to the view, most specific first: those of the view's own
	 * class before those of its superclasses, and within a class those with more container classes
	 * first. The previous array is reused when it is long enough; a null entry ends the list.
	 */
	@Nonnull
	public Appearance[] resolve(@Nonnull View view, @Nullable Appearance[] previous) {
		List<Appearance> matches = new ArrayList<>();
		for (Class<?> viewClass = view.getClass(); viewClass != null && View.class.isAssignableFrom(viewClass); viewClass = viewClass.getSuperclass()) {
			List<Appearance> list = appearances.get(viewClass);
			if (list != null) {
				int classStart = matches.size();
				for (Appearance appearance : list) {
					if (appearance.matchesContainers(view)) {
						int index = classStart;
						while (index < matches.size() && matches.get(index).getContainerClasses().length >= appearance.getContainerClasses().length) {
							index++;
						}
						matches.add(index, appearance);
					}
				}
			}
		}
		Appearance[] result = previous != null && previous.length > matches.size() ? previous : new Appearance[matches.size() + 1];
		matches.toArray(result);
		result[matches.size()] = null;
		return result;
	}
}
