/*
 * Keeps one process-wide registry that maps each ValidatorAnnotation (a check type plus a source)
 * to a handler instance, and returns the handler for a type and source pair. getInstance creates
 * the singleton and fills the registry once by scanning the configured package for annotated
 * classes. setBusinessHandlerMap can replace the whole registry with given objects.
 * businessHandlerChooser reads the current map, so it sees whichever map was published last.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.config;

import cn.rensatro.swap.sdk.validator.common.check.CheckServiceImpl;
import cn.rensatro.swap.sdk.validator.common.config.PathConfig;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
import cn.rensatro.swap.sdk.validator.common.strategy.compareobj.ValidatorProcessImpl;
import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.reflections.Reflections;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * @Description 配置多业务处理类，获取对应的处理器实现类
 **/
public class ValidatorPolicySelection {
    /**
     * 双重检查加锁实现单例，确保在高并发下也是单例的。同时实现了懒加载机制。
     */

    private static volatile ValidatorPolicySelection INSTANCE = null;
    /**
     * Rejects a second construction, including a reflective one, once the singleton exists.
     */
    private ValidatorPolicySelection() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    /**
     * Double-checked locking; loadPolicy runs only once, inside the lock, on first creation.
     * INSTANCE is set before loadPolicy because the handlers it builds call getInstance again on
     * the same thread, so the unlocked read also waits for the volatile factoryMap.
     */
    public static ValidatorPolicySelection getInstance() {
        if (INSTANCE == null || factoryMap == null) {
            synchronized (CheckServiceImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ValidatorPolicySelection();
                    loadPolicy();
                }
            }
        }
        return INSTANCE;
    }



    /**
     * 业务工厂方法实现容器，用以构建业务处理handler实现
     */
    private static volatile Map<ValidatorAnnotation, ValidatorProcessFactory> factoryMap;

    /**
     * Each call builds a fresh map and swaps it in, so repeated calls replace earlier handler
     * instances.
     */
    @SuppressWarnings("unchecked")
    public static void loadPolicy() {
        Map<ValidatorAnnotation, ValidatorProcessFactory> factoryHashMap = new HashMap<>();
        String packageName = PathConfig.policyImplPath;
        Reflections reflections;
        //根据包路径名称+注解标签 获取所有具体业务实现类
        reflections = new Reflections(packageName);
        // Only classes under PathConfig.policyImplPath are found, and the annotation is read from
        // the class itself, not inherited.
        Set<Class<?>> classes = reflections.getTypesAnnotatedWith(ValidatorAnnotation.class);
        for (Class<?> clazz : classes) {
            ValidatorAnnotation annotation = clazz.getDeclaredAnnotation(ValidatorAnnotation.class);
            try {
                // Needs a public no-arg constructor and the handler interface; a class that fails
                // either is skipped silently, and a duplicate type and source pair overwrites the
                // earlier entry.
                ValidatorProcessFactory validatorProcessFactory = (ValidatorProcessFactory) clazz.getConstructor().newInstance();
                factoryHashMap.put(annotation, validatorProcessFactory);
            } catch (Exception e) {
                //失败业务，跳过即可
            }
        }
        // Published in one volatile write after filling, so readers never see a half-built map.
        factoryMap = factoryHashMap;
    }
    /**
     * 业务工厂方法实现容器，用以构建业务处理handler实现
     * @param businessProcessFactoryList 业务处理接口实现对象
     */
    public void setBusinessHandlerMap(List<ValidatorProcessFactory> businessProcessFactoryList) {
        HashMap<ValidatorAnnotation, ValidatorProcessFactory> factoryHashMap = new HashMap<ValidatorAnnotation, ValidatorProcessFactory>();
        for (ValidatorProcessFactory validatorProcessFactory : businessProcessFactoryList) {
            // findAnnotation also looks at superclasses and interfaces, unlike the declared-only
            // read in loadPolicy.
            ValidatorAnnotation annotation = AnnotationUtils.findAnnotation(validatorProcessFactory.getClass(), ValidatorAnnotation.class);
            factoryHashMap.put(annotation, validatorProcessFactory);
        }
        factoryMap = factoryHashMap;
    }

    /**
     * 根据校验类型与来源获取对应的处理器
     * @param type 校验类型
     * @param source 校验来源
     */
    public  <R, T> ValidatorProcessFactory<R, T> businessHandlerChooser(String type, String source) {
        // Lookup only works if ValidatorProcessImpl equals and hashes like the annotation with the
        // same type and source; returns null when no handler is registered.
        ValidatorAnnotation annotationKey = new ValidatorProcessImpl(type, source);
        return factoryMap.get(annotationKey);
    }
}
