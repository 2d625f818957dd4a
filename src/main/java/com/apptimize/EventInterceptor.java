/*
 * For experiment configs, walks the config with a rule visitor that fills a builder and hands the
 * built result to the delegate. The chain then continues for every config, and passthrough calls
 * only continue it.
 */
package com.apptimize;

public class EventInterceptor implements Interceptor {

    ConfigListener delegate;

    public static boolean tracingEnabled;

    public EventInterceptor(ConfigListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void interceptAction(Config2 config, DebugSettings next) {
        if (config instanceof ExperimentConfig) {
            // A fresh builder per action keeps results from one config out of the next.
            ConfigBuilder builder = ConfigBuilder.defaults();

            ((ExperimentConfig)config).accepts(new RuleBase(new RuleCollector(this, builder)));

            delegate.onConfig(builder.build());
        }

        next.run();
    }

    @Override
    public void interceptPassthrough(Config2 config, DebugSettings next) {
        next.run();
    }

}
