package model.doc;

/**
 * Told of every change to an InstanceHolder; type is the holder's instance type.
 */
public interface HolderChangeListener {
	void instanceAboutToChange(Instance instance, int type);

	void instanceChanged(Instance instance, int type);

	void holderFilled(InstanceHolder<? extends Instance> holder, Instance instance, int type);

	void holderEmptied(InstanceHolder<? extends Instance> holder, Instance instance, int type);

	void listChanged(InstanceHolder<? extends Instance> holder, int type);
}
