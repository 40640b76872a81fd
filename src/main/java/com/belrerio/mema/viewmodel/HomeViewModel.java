/*
 * Empty ViewModel without state or methods; ViewModelHelper only stores and returns it.
 */
package com.belrerio.mema.viewmodel;

import androidx.lifecycle.ViewModel;

public class HomeViewModel  extends ViewModel {

}
