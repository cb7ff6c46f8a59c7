// Stand-in for the framework's GPT prompt service, handed to scripts.
package com.af.v4.system.common.gpt.service;

import org.springframework.stereotype.Service;

@Service
public class PromptService {
}
