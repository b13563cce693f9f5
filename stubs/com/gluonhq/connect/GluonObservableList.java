package com.gluonhq.connect;

import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;

/**
 * Stand-in for Gluon Connect's GluonObservableList, which no registry here serves: an observable
 * list that a remote source fills.
 */
public class GluonObservableList<E> extends SimpleListProperty<E> {

    /**
     * Lacks the state and exception properties that Gluon Connect's list has.
     */
    public GluonObservableList() {
        super(FXCollections.observableArrayList());
    }
}
