package com.xk72.charles.gui.navigator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base class allowing us to handle data selection in a generic fashion.
 * <p/>
 * Allows for components that present data in a hierarchy as well as a simple list.
 */
public abstract class Navigator {

    /**
     * The subclasses store themselves on their component under this same literal, so both must
     * change together.
     */
    private static String CLIENT_PROPERTY_KEY = "charles.Navigator";
    /**
     * Created lazily on the first fire and then reused for every later notification, since its
     * only state is the source.
     */
    private transient ChangeEvent changeEvent;
    private EventListenerList listeners = new EventListenerList();

    /**
     * Hands back the Navigator for the specified component.
     */
    public static Navigator forComponent(Object component) {
        // A Navigator passed in is returned as is; any other non-component yields null.
        if (component instanceof Navigator) {
            return (Navigator) component;
        }
        if (component instanceof JComponent) {
            // Null when the component was never registered by a subclass constructor.
            return (Navigator) ((JComponent) component).getClientProperty(CLIENT_PROPERTY_KEY);
        }
        return null;
    }

    /**
     * Model disseminated by the component.
     */
    public abstract Object getModel();

    /**
     * Component hosting the model.
     */
    public abstract JComponent getComponent();

    /**
     * The values selected in the component.
     */
    public abstract List getSelectedValues();

    /**
     * Hands back the value at location x, y.
     *
     * @param x X position of of point
     * @param y Y position of point
     * @return Object located at point.  Null if inadmissible.
     */
    public abstract Object getValueAt(int x, int y);

    /**
     * Selects a specific value if in the table.
     *
     * @param value Object to select
     * @return true if the object is a member of the model and succesfully selected.
     */
    public abstract boolean selectValue(Object value);

    /**
     * Selects multiple values
     *
     * @param values Object[] of values to select
     * @return true if at least one object is a member of the model
     */
    public abstract boolean selectValues(Object values[]);

    /**
     * Selects the value at the specified point
     *
     * @param x X position of point
     * @param y Y position of point
     */
    public abstract void selectAtPoint(int x, int y);

    /**
     * Listeners of both kinds share one list, tagged by class, so one list serves both fire
     * methods.
     */
    public final void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    private void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    public final void addActionListener(ActionListener listener) {
        listeners.add(ActionListener.class, listener);
    }

    private void removeActionListener(ActionListener listener) {
        listeners.remove(ActionListener.class, listener);
    }

    public final void fireActionPerformed(ActionEvent event) {
        Object listenersArray[] = listeners.getListenerList();
        // The list holds class/listener pairs; stepping back two at a time visits listeners in
        // reverse order of registration.
        for (int i = listenersArray.length - 2; i >= 0; i -= 2) {
            if (listenersArray[i] == ActionListener.class) {
                ((ActionListener) listenersArray[i + 1]).actionPerformed(event);
            }
        }
    }

    /**
     * Protected so only subclasses report selection changes; no event is built when no change
     * listener is registered.
     */
    protected final void fireStateChanged() {
        Object listenersArray[] = listeners.getListenerList();
        for (int i = listenersArray.length - 2; i >= 0; i -= 2) {
            if (listenersArray[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listenersArray[i + 1]).stateChanged(changeEvent);
            }
        }
    }
}
