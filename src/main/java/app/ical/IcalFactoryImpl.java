/*
 * Returns one shared RRuleIcalProvider, built lazily by the JVM when the nested holder class is
 * first initialized.
 */
package app.ical;

import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.app.IcalProvider;

public class IcalFactoryImpl implements IcalFactory {


    @Override
    public IcalProvider getProvider() {
		return ProviderHolder.provider;
    }
	
	private static class ProviderHolder {
		public static final IcalProvider provider = new RRuleIcalProvider();
	}

}
