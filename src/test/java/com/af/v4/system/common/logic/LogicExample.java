/*
 * Starts a Spring context over com.af.v4, runs the logic named by the first argument with the
 * second as its parameter text, and prints the result; both arguments are required.
 */
package com.af.v4.system.common.logic;

import com.af.v4.system.common.logic.service.LogicService;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class LogicExample {
    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.af.v4")) {
            System.out.println(context.getBean(LogicService.class).run(args[0], args[1]));
        }
    }
}
